CREATE TABLE dictionary (_id INTEGER PRIMARY KEY, title TEXT NOT NULL, content TEXT NOT NULL, favorite INTEGER NOT NULL DEFAULT 0);
INSERT INTO dictionary (_id, title, content) VALUES (-1, 'Coro de exemplo', 'Primeira linha do coro de exemplo,<br/>segunda linha, só para a tela ter o que mostrar.');
INSERT INTO dictionary (_id, title, content) VALUES (0, 'Entrada de abertura', 'Texto provisório da entrada de abertura,<br/>escrito para testar a leitura, a fonte e o compartilhamento.');
INSERT INTO dictionary (_id, title, content) VALUES (1, 'Primeiro hino de exemplo', 'Estrofe provisória do primeiro hino,<br/>com palavras nossas que apenas ocupam o lugar da letra.');
INSERT INTO dictionary (_id, title, content) VALUES (2, 'Segundo hino de exemplo', 'Estrofe provisória do segundo hino,<br/>a última entrada da tabela de exemplo.');
