-- The content database that ships as the asset "data": SplashActivity copies it and
-- db.BaseSqliterHelper opens it. ORMLite maps bean.preg.LocalArtifact to "artifact" and
-- bean.LocalSlideItem to "slide".
CREATE TABLE artifact (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    article_id INTEGER NOT NULL,
    week INTEGER NOT NULL,
    day_of_week INTEGER NOT NULL,
    category VARCHAR,
    artifact_type VARCHAR,
    title VARCHAR,
    teaser VARCHAR,
    body VARCHAR,
    thumbnail_url VARCHAR,
    video_id VARCHAR,
    checked BOOLEAN NOT NULL DEFAULT 0
);
CREATE TABLE slide (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    article_id INTEGER NOT NULL,
    title VARCHAR,
    content VARCHAR,
    image_url VARCHAR
);
