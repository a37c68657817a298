PRAGMA user_version = 1;
CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');
CREATE TABLE devchart (_id INTEGER PRIMARY KEY, film TEXT, developer TEXT, dilution TEXT, asa TEXT, x35mm TEXT, x120 TEXT, sheet TEXT, temp INTEGER, notes TEXT);
CREATE TABLE filmnotes (devchartId INTEGER, noteId INTEGER);
CREATE TABLE notes (_id INTEGER PRIMARY KEY, note TEXT);
INSERT INTO devchart VALUES
(1, 'Pan 100', 'Devco', '1+9', '100', '7', '7', '', 20, 'Agitate gently'),
(2, 'Pan 100', 'Devco', '1+9', '200', '9-10', '9-10', '', 20, ''),
(3, 'Pan 400', 'Devco', '1+9', '1600', '5+3', '5+3', '', 20, 'Push two stops'),
(4, 'Pan 400', 'Devco', '1+9', '200', '6', '6', '6', 20, ''),
(5, 'Pan 400', 'Devco', '1+9', '400', '7.5', '8', '8.5', 20, 'Box speed'),
(6, 'Pan 400', 'Devco', '1+9', '800', '9-10', '10', '', 20, ''),
(7, 'Pan 400', 'Devco', '1+24', '400', '11', '11', '12', 20, ''),
(8, 'Pan 400', 'Stockol', 'stock', '400', '6.5', '6.5', '7', 20, ''),
(9, 'Pan 400', 'Tri-Mix', '1+1+100', '400', '8', '', '', 24, ''),
(10, 'Pan 3200', 'Stockol', 'stock', '3200', '10', '10', '', 20, ''),
(11, 'Pan 3200', 'Stockol', 'stock', '6400', '14', '', '', 20, ''),
(12, 'Ortho 25', 'Devco', '1+9', '25', '', '8', '7', 20, 'Red safelight'),
(13, 'Ortho 25', 'Stockol', 'stock', '50', '', '', '9', 21, ''),
(14, 'Mono X', 'Stockol', 'stock', '100', '?', '', '', 20, 'Time not known');
INSERT INTO notes VALUES
(1, 'Turn the tank gently: fast agitation gives uneven edges.'),
(2, 'Pushed two stops; expect more grain and contrast.'),
(3, 'Stage 2 is a water bath with no agitation.'),
(4, 'This film is blind to red light, so a red safelight may be used.');
INSERT INTO filmnotes VALUES (1, 1), (3, 2), (3, 3), (12, 4);
