CREATE TABLE to_do_list (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    list_name TEXT NOT NULL
);
CREATE TABLE to_do_list_item (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    list_id INTEGER NOT NULL,
    title TEXT NOT NULL,
    content TEXT,
    due_date TEXT,
    due_time TEXT,
    completed INTEGER NOT NULL DEFAULT 0,
    priority INTEGER NOT NULL DEFAULT 0,
    notification INTEGER NOT NULL DEFAULT 0
);
CREATE TABLE to_do_list_widget (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    widget_id INTEGER NOT NULL,
    list_id INTEGER NOT NULL,
    view_page INTEGER NOT NULL DEFAULT 0,
    alpha_percentage INTEGER NOT NULL DEFAULT 0,
    color_index INTEGER NOT NULL DEFAULT 0,
    sort_mode INTEGER NOT NULL DEFAULT 1
)