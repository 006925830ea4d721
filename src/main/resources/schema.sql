CREATE TABLE IF NOT EXISTS transport_contexts (_id INTEGER PRIMARY KEY, backend_name TEXT, priority INTEGER, extras TEXT);
CREATE TABLE IF NOT EXISTS events (_id INTEGER PRIMARY KEY, context_id INTEGER);
CREATE TABLE IF NOT EXISTS data_migrations (migration_name TEXT);
CREATE TABLE IF NOT EXISTS mutation_queues (uid TEXT);
CREATE TABLE IF NOT EXISTS mutations (uid TEXT, batch_id INTEGER, path TEXT, contents TEXT);
CREATE TABLE IF NOT EXISTS remote_documents (path TEXT PRIMARY KEY, contents TEXT, sequence_number INTEGER);
CREATE TABLE IF NOT EXISTS document_overlays (uid TEXT, path TEXT, largest_batch_id INTEGER, contents TEXT, PRIMARY KEY (uid, path));
CREATE TABLE IF NOT EXISTS index_entries (path TEXT PRIMARY KEY);
