-- The bundled library's full-text database, built into assets/books/fts.db by build/android.sh.
-- Invented books and paragraphs, consistent with books/manifest.v2.json and books/toh<N>/.
CREATE TABLE books (
    toh TEXT PRIMARY KEY,
    "index" INTEGER,
    updatedTime INTEGER,
    readDuration INTEGER,
    category TEXT,
    titles_en TEXT,
    isTantra INTEGER,
    toh_text TEXT,
    firstPublished INTEGER,
    isNew INTEGER,
    json TEXT
);
CREATE VIRTUAL TABLE books_fulltext USING fts5(titles_en, toh_text, toh);
CREATE VIRTUAL TABLE fulltext USING fts5(toh UNINDEXED, filename UNINDEXED, section UNINDEXED, bookmark UNINDEXED, text);
INSERT INTO books VALUES ('1', 1, 1700000000, 45, 'Discourses', 'The Sutra of the Quiet Lake', 0, '1', 1600000000, 0,
    '{"id": "UT1", "isTantra": false, "updatedTime": 1700000000.0, "index": 1, "titles": {"en": "The Sutra of the Quiet Lake", "bo": "theg pa", "sa": "Sūtra"}, "longTitles": {"en": "The Sutra of the Quiet Lake, a Teaching"}, "summary": "<p>The lake teaches that every stillness rests in the heron.</p>", "introduction": "<p>The heron teaches that every reed rests in the moonlight.</p>", "author": "Invented for the bundled library", "translator": "The translation team", "license": "Made up for this app", "readDuration": 45, "firstPublished": 1600000000, "currentVersion": "1.0", "vol": "Kangyur vol. 1", "toh": "1", "category": [{"name": "Discourses"}], "link": {"pdf": "https://texts.example/files/toh1.pdf", "epub": "https://texts.example/files/toh1.epub"}}');
INSERT INTO books_fulltext VALUES ('The Sutra of the Quiet Lake', '1', '1');
INSERT INTO books VALUES ('2', 2, 1710000000, 95, 'Discourses', 'The Garland of Morning Light', 0, '2', 1650000000, 1,
    '{"id": "UT2", "isTantra": false, "updatedTime": 1710000000.0, "index": 2, "titles": {"en": "The Garland of Morning Light", "bo": "theg pa", "sa": "Sūtra"}, "longTitles": {"en": "The Garland of Morning Light, a Teaching"}, "summary": "<p>The garland teaches that every dawn rests in the blossom.</p>", "introduction": "<p>The blossom teaches that every lamp rests in the river.</p>", "author": "Invented for the bundled library", "translator": "The translation team", "license": "Made up for this app", "readDuration": 95, "firstPublished": 1650000000, "currentVersion": "1.0", "vol": "Kangyur vol. 2", "toh": "2", "category": [{"name": "Discourses"}], "link": {"pdf": "https://texts.example/files/toh2.pdf", "epub": "https://texts.example/files/toh2.epub"}}');
INSERT INTO books_fulltext VALUES ('The Garland of Morning Light', '2', '2');
INSERT INTO books VALUES ('3', 3, 1720000000, 130, 'Tantra', 'The Tantra of the Hidden Gate', 1, '3', 1620000000, 1,
    '{"id": "UT3", "isTantra": true, "updatedTime": 1720000000.0, "index": 3, "titles": {"en": "The Tantra of the Hidden Gate", "bo": "theg pa", "sa": "Sūtra"}, "longTitles": {"en": "The Tantra of the Hidden Gate, a Teaching"}, "summary": "<p>The gate teaches that every mandala rests in the seed syllable.</p>", "introduction": "<p>The seed syllable teaches that every vow rests in the lotus.</p>", "author": "Invented for the bundled library", "translator": "The translation team", "license": "Made up for this app", "readDuration": 130, "firstPublished": 1620000000, "currentVersion": "1.0", "vol": "Kangyur vol. 3", "toh": "3", "category": [{"name": "Tantra"}], "link": {"pdf": "https://texts.example/files/toh3.pdf", "epub": "https://texts.example/files/toh3.epub"}}');
INSERT INTO books_fulltext VALUES ('The Tantra of the Hidden Gate', '3', '3');
INSERT INTO fulltext VALUES ('1', 'summary', 'Summary', 'summary.1', 'The lake teaches that every stillness rests in the heron.');
INSERT INTO fulltext VALUES ('1', 'summary', 'Summary', 'summary.2', 'The stillness teaches that every heron rests in the reed.');
INSERT INTO fulltext VALUES ('1', 'introduction', 'Introduction', 'introduction.1', 'The heron teaches that every reed rests in the moonlight.');
INSERT INTO fulltext VALUES ('1', 'introduction', 'Introduction', 'introduction.2', 'The reed teaches that every moonlight rests in the lake.');
INSERT INTO fulltext VALUES ('1', 'chapter-1', 'The First Teaching', 'chapter-1.1', 'The lake teaches that every stillness rests in the heron, as the lake shows1.');
INSERT INTO fulltext VALUES ('1', 'chapter-1', 'The First Teaching', 'chapter-1.2', 'The stillness teaches that every heron rests in the reed [F.1.a].');
INSERT INTO fulltext VALUES ('1', 'chapter-1', 'The First Teaching', 'chapter-1.3', 'The heron teaches that every reed rests in the moonlight, as told in Toh 2.');
INSERT INTO fulltext VALUES ('1', 'chapter-2', 'The Second Teaching', 'chapter-2.1', 'The reed teaches that every moonlight rests in the lake.');
INSERT INTO fulltext VALUES ('1', 'chapter-2', 'The Second Teaching', 'chapter-2.2', 'The moonlight teaches that every lake rests in the stillness, described on the archive''s page.');
INSERT INTO fulltext VALUES ('2', 'summary', 'Summary', 'summary.1', 'The garland teaches that every dawn rests in the blossom.');
INSERT INTO fulltext VALUES ('2', 'summary', 'Summary', 'summary.2', 'The dawn teaches that every blossom rests in the lamp.');
INSERT INTO fulltext VALUES ('2', 'introduction', 'Introduction', 'introduction.1', 'The blossom teaches that every lamp rests in the river.');
INSERT INTO fulltext VALUES ('2', 'introduction', 'Introduction', 'introduction.2', 'The lamp teaches that every river rests in the garland.');
INSERT INTO fulltext VALUES ('2', 'chapter-1', 'The First Teaching', 'chapter-1.1', 'The garland teaches that every dawn rests in the blossom, as the garland shows1.');
INSERT INTO fulltext VALUES ('2', 'chapter-1', 'The First Teaching', 'chapter-1.2', 'The dawn teaches that every blossom rests in the lamp [F.1.a].');
INSERT INTO fulltext VALUES ('2', 'chapter-1', 'The First Teaching', 'chapter-1.3', 'The blossom teaches that every lamp rests in the river, as told in Toh 1.');
INSERT INTO fulltext VALUES ('2', 'chapter-2', 'The Second Teaching', 'chapter-2.1', 'The lamp teaches that every river rests in the garland.');
INSERT INTO fulltext VALUES ('2', 'chapter-2', 'The Second Teaching', 'chapter-2.2', 'The river teaches that every garland rests in the dawn, described on the archive''s page.');
INSERT INTO fulltext VALUES ('3', 'summary', 'Summary', 'summary.1', 'The gate teaches that every mandala rests in the seed syllable.');
INSERT INTO fulltext VALUES ('3', 'summary', 'Summary', 'summary.2', 'The mandala teaches that every seed syllable rests in the vow.');
INSERT INTO fulltext VALUES ('3', 'introduction', 'Introduction', 'introduction.1', 'The seed syllable teaches that every vow rests in the lotus.');
INSERT INTO fulltext VALUES ('3', 'introduction', 'Introduction', 'introduction.2', 'The vow teaches that every lotus rests in the gate.');
INSERT INTO fulltext VALUES ('3', 'chapter-1', 'The First Teaching', 'chapter-1.1', 'The gate teaches that every mandala rests in the seed syllable, as the gate shows1.');
INSERT INTO fulltext VALUES ('3', 'chapter-1', 'The First Teaching', 'chapter-1.2', 'The mandala teaches that every seed syllable rests in the vow [F.1.a].');
INSERT INTO fulltext VALUES ('3', 'chapter-1', 'The First Teaching', 'chapter-1.3', 'The seed syllable teaches that every vow rests in the lotus, as told in Toh 1.');
INSERT INTO fulltext VALUES ('3', 'chapter-2', 'The Second Teaching', 'chapter-2.1', 'The vow teaches that every lotus rests in the gate.');
INSERT INTO fulltext VALUES ('3', 'chapter-2', 'The Second Teaching', 'chapter-2.2', 'The lotus teaches that every gate rests in the mandala, described on the archive''s page.');
