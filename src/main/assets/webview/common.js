// The pages' side of the app's IPC. A page posts with post(method, argument); the app calls
// window.invokeIPC({method, identity, argument}), which runs handlers[method](argument).
var handlers = {};

function post(method, argument) {
    var message = { method: method };
    if (argument !== undefined) message.argument = argument;
    window.IPC.postMessage(JSON.stringify(message));
}

window.invokeIPC = function (message) {
    var handler = handlers[message.method];
    if (handler) handler(message.argument);
};

function query(name) {
    return new URLSearchParams(location.search).get(name);
}

// The book's files, which the app serves from its assets.
function fetchJSON(path) {
    return fetch('https://app.resource/' + path).then(function (r) { return r.json(); });
}

function bookPath(toh, file) {
    return 'books/toh' + toh + '/json-text-extracted/' + file;
}

function toBase64(text) {
    return btoa(unescape(encodeURIComponent(text)));
}

function fromBase64(data) {
    return decodeURIComponent(escape(atob(data.replace(/\s/g, ''))));
}

var themes = {
    white: ['#FFFFFF', '#0079B5'], yellow: ['#FFEFE7', '#721616'],
    gray: ['#041C27', '#FFFFFF'], black: ['#000000', '#C4C4C4']
};

function applyStyle(theme, fontName, fontSize) {
    var colors = themes[theme] || themes.white;
    document.body.style.background = colors[0];
    document.body.style.color = colors[1];
    if (fontName) document.body.style.fontFamily = fontName;
    if (fontSize) document.body.style.fontSize = fontSize;
}

// Links in the texts: glossary, note and folio references, other texts and web links. The
// prefix names the message family: 'onReaderPage' or 'onPopupPage'.
function handleLink(event, prefix) {
    var link = event.target.closest('a');
    if (!link) return false;
    event.preventDefault();
    event.stopPropagation();
    var id = link.dataset.id;
    if (link.classList.contains('glossary')) post(prefix + 'GlossaryClicked', id);
    else if (link.classList.contains('note')) post(prefix + 'NoteClicked', id);
    else if (link.classList.contains('folio')) post(prefix + 'FolioClicked', id);
    else if (link.classList.contains('toh')) post(prefix + 'NeedsGoToTOH', { tohId: link.dataset.toh, section: link.dataset.section || null, anchor: link.dataset.anchor || null });
    else post(prefix + 'HyperlinkClicked', { hyperlink: link.href });
    return true;
}
