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

-- seed: weeks 10 to 13
INSERT INTO artifact (article_id, week, day_of_week, category, artifact_type, title, teaser, body, thumbnail_url, video_id) VALUES (1010, 10, 1, '当日大图', 'image', 'Picture of the day, week 10 day 1', 'A look at week 10.', '', '', '');
INSERT INTO artifact (article_id, week, day_of_week, category, artifact_type, title, teaser, body, thumbnail_url, video_id) VALUES (1011, 10, 1, '你的身体变化', 'text', 'Your body this week', 'You may feel more tired than usual.', '', '', '');
INSERT INTO artifact (article_id, week, day_of_week, category, artifact_type, title, teaser, body, thumbnail_url, video_id) VALUES (1012, 10, 1, '健康护理', 'text', 'Stay healthy', 'Wash fruit and vegetables well before eating them.', '', '', '');
INSERT INTO artifact (article_id, week, day_of_week, category, artifact_type, title, teaser, body, thumbnail_url, video_id) VALUES (1013, 10, 1, '专家问答', 'text', 'Is coffee all right?', 'Up to one cup a day is generally fine.', '', '', '');
INSERT INTO artifact (article_id, week, day_of_week, category, artifact_type, title, teaser, body, thumbnail_url, video_id) VALUES (1020, 10, 2, '当日大图', 'image', 'Picture of the day, week 10 day 2', 'A look at week 10.', '', '', '');
INSERT INTO artifact (article_id, week, day_of_week, category, artifact_type, title, teaser, body, thumbnail_url, video_id) VALUES (1021, 10, 2, '轻松一刻', 'text', 'Take a break', 'A short walk and a glass of water help on a busy day.', '', '', '');
INSERT INTO artifact (article_id, week, day_of_week, category, artifact_type, title, teaser, body, thumbnail_url, video_id) VALUES (1022, 10, 2, '小提示', 'text', 'Book your next check-up', 'Write your questions down before the visit.', '', '', '');
INSERT INTO artifact (article_id, week, day_of_week, category, artifact_type, title, teaser, body, thumbnail_url, video_id) VALUES (1023, 10, 2, '宝宝发育过程', 'text', 'Your baby this week', 'Tiny fingers and toes are <b>forming</b>.', '', '', '');
INSERT INTO artifact (article_id, week, day_of_week, category, artifact_type, title, teaser, body, thumbnail_url, video_id) VALUES (1030, 10, 3, '当日大图', 'video', 'Picture of the day, week 10 day 3', 'A look at week 10.', '', '', 'http://www.pregnancytracker.example/video/w10.mp4');
INSERT INTO artifact (article_id, week, day_of_week, category, artifact_type, title, teaser, body, thumbnail_url, video_id) VALUES (1031, 10, 3, '营养与饮食', 'text', 'Eat well', 'Leafy greens bring folate; add a portion to lunch.', '', '', '');
INSERT INTO artifact (article_id, week, day_of_week, category, artifact_type, title, teaser, body, thumbnail_url, video_id) VALUES (1032, 10, 3, '本周孕动建议', 'text', 'Stretch for ten minutes', 'Gentle stretching eases back strain.', '', '', '');
INSERT INTO artifact (article_id, week, day_of_week, category, artifact_type, title, teaser, body, thumbnail_url, video_id) VALUES (1033, 10, 3, '你的身体变化', 'text', 'Your body this week', 'You may feel more tired than usual.', '', '', '');
INSERT INTO artifact (article_id, week, day_of_week, category, artifact_type, title, teaser, body, thumbnail_url, video_id) VALUES (1040, 10, 4, '当日大图', 'text', 'Picture of the day, week 10 day 4', 'A look at week 10.', '', '', '');
INSERT INTO artifact (article_id, week, day_of_week, category, artifact_type, title, teaser, body, thumbnail_url, video_id) VALUES (1041, 10, 4, '健康护理', 'text', 'Stay healthy', 'Wash fruit and vegetables well before eating them.', '', '', '');
INSERT INTO artifact (article_id, week, day_of_week, category, artifact_type, title, teaser, body, thumbnail_url, video_id) VALUES (1042, 10, 4, '专家问答', 'text', 'Is coffee all right?', 'Up to one cup a day is generally fine.', '', '', '');
INSERT INTO artifact (article_id, week, day_of_week, category, artifact_type, title, teaser, body, thumbnail_url, video_id) VALUES (1043, 10, 4, '轻松一刻', 'text', 'Take a break', 'A short walk and a glass of water help on a busy day.', '', '', '');
INSERT INTO artifact (article_id, week, day_of_week, category, artifact_type, title, teaser, body, thumbnail_url, video_id) VALUES (1050, 10, 5, '当日大图', 'slideshow', 'Picture of the day, week 10 day 5', 'A look at week 10.', '', '', '');
INSERT INTO artifact (article_id, week, day_of_week, category, artifact_type, title, teaser, body, thumbnail_url, video_id) VALUES (1051, 10, 5, '小提示', 'text', 'Book your next check-up', 'Write your questions down before the visit.', '', '', '');
INSERT INTO artifact (article_id, week, day_of_week, category, artifact_type, title, teaser, body, thumbnail_url, video_id) VALUES (1052, 10, 5, '宝宝发育过程', 'text', 'Your baby this week', 'Tiny fingers and toes are <b>forming</b>.', '', '', '');
INSERT INTO artifact (article_id, week, day_of_week, category, artifact_type, title, teaser, body, thumbnail_url, video_id) VALUES (1053, 10, 5, '营养与饮食', 'text', 'Eat well', 'Leafy greens bring folate; add a portion to lunch.', '', '', '');
INSERT INTO artifact (article_id, week, day_of_week, category, artifact_type, title, teaser, body, thumbnail_url, video_id) VALUES (1060, 10, 6, '当日大图', 'image', 'Picture of the day, week 10 day 6', 'A look at week 10.', '', '', '');
INSERT INTO artifact (article_id, week, day_of_week, category, artifact_type, title, teaser, body, thumbnail_url, video_id) VALUES (1061, 10, 6, '本周孕动建议', 'text', 'Stretch for ten minutes', 'Gentle stretching eases back strain.', '', '', '');
INSERT INTO artifact (article_id, week, day_of_week, category, artifact_type, title, teaser, body, thumbnail_url, video_id) VALUES (1062, 10, 6, '你的身体变化', 'text', 'Your body this week', 'You may feel more tired than usual.', '', '', '');
INSERT INTO artifact (article_id, week, day_of_week, category, artifact_type, title, teaser, body, thumbnail_url, video_id) VALUES (1063, 10, 6, '健康护理', 'text', 'Stay healthy', 'Wash fruit and vegetables well before eating them.', '', '', '');
INSERT INTO artifact (article_id, week, day_of_week, category, artifact_type, title, teaser, body, thumbnail_url, video_id) VALUES (1070, 10, 7, '当日大图', 'image', 'Picture of the day, week 10 day 7', 'A look at week 10.', '', '', '');
INSERT INTO artifact (article_id, week, day_of_week, category, artifact_type, title, teaser, body, thumbnail_url, video_id) VALUES (1071, 10, 7, '专家问答', 'text', 'Is coffee all right?', 'Up to one cup a day is generally fine.', '', '', '');
INSERT INTO artifact (article_id, week, day_of_week, category, artifact_type, title, teaser, body, thumbnail_url, video_id) VALUES (1072, 10, 7, '轻松一刻', 'text', 'Take a break', 'A short walk and a glass of water help on a busy day.', '', '', '');
INSERT INTO artifact (article_id, week, day_of_week, category, artifact_type, title, teaser, body, thumbnail_url, video_id) VALUES (1073, 10, 7, '小提示', 'text', 'Book your next check-up', 'Write your questions down before the visit.', '', '', '');
INSERT INTO artifact (article_id, week, day_of_week, category, artifact_type, title, teaser, body, thumbnail_url, video_id) VALUES (1110, 11, 1, '当日大图', 'image', 'Picture of the day, week 11 day 1', 'A look at week 11.', '', '', '');
INSERT INTO artifact (article_id, week, day_of_week, category, artifact_type, title, teaser, body, thumbnail_url, video_id) VALUES (1111, 11, 1, '宝宝发育过程', 'text', 'Your baby this week', 'Tiny fingers and toes are <b>forming</b>.', '', '', '');
INSERT INTO artifact (article_id, week, day_of_week, category, artifact_type, title, teaser, body, thumbnail_url, video_id) VALUES (1112, 11, 1, '营养与饮食', 'text', 'Eat well', 'Leafy greens bring folate; add a portion to lunch.', '', '', '');
INSERT INTO artifact (article_id, week, day_of_week, category, artifact_type, title, teaser, body, thumbnail_url, video_id) VALUES (1113, 11, 1, '本周孕动建议', 'text', 'Stretch for ten minutes', 'Gentle stretching eases back strain.', '', '', '');
INSERT INTO artifact (article_id, week, day_of_week, category, artifact_type, title, teaser, body, thumbnail_url, video_id) VALUES (1120, 11, 2, '当日大图', 'image', 'Picture of the day, week 11 day 2', 'A look at week 11.', '', '', '');
INSERT INTO artifact (article_id, week, day_of_week, category, artifact_type, title, teaser, body, thumbnail_url, video_id) VALUES (1121, 11, 2, '你的身体变化', 'text', 'Your body this week', 'You may feel more tired than usual.', '', '', '');
INSERT INTO artifact (article_id, week, day_of_week, category, artifact_type, title, teaser, body, thumbnail_url, video_id) VALUES (1122, 11, 2, '健康护理', 'text', 'Stay healthy', 'Wash fruit and vegetables well before eating them.', '', '', '');
INSERT INTO artifact (article_id, week, day_of_week, category, artifact_type, title, teaser, body, thumbnail_url, video_id) VALUES (1123, 11, 2, '专家问答', 'text', 'Is coffee all right?', 'Up to one cup a day is generally fine.', '', '', '');
INSERT INTO artifact (article_id, week, day_of_week, category, artifact_type, title, teaser, body, thumbnail_url, video_id) VALUES (1130, 11, 3, '当日大图', 'video', 'Picture of the day, week 11 day 3', 'A look at week 11.', '', '', 'http://www.pregnancytracker.example/video/w11.mp4');
INSERT INTO artifact (article_id, week, day_of_week, category, artifact_type, title, teaser, body, thumbnail_url, video_id) VALUES (1131, 11, 3, '轻松一刻', 'text', 'Take a break', 'A short walk and a glass of water help on a busy day.', '', '', '');
INSERT INTO artifact (article_id, week, day_of_week, category, artifact_type, title, teaser, body, thumbnail_url, video_id) VALUES (1132, 11, 3, '小提示', 'text', 'Book your next check-up', 'Write your questions down before the visit.', '', '', '');
INSERT INTO artifact (article_id, week, day_of_week, category, artifact_type, title, teaser, body, thumbnail_url, video_id) VALUES (1133, 11, 3, '宝宝发育过程', 'text', 'Your baby this week', 'Tiny fingers and toes are <b>forming</b>.', '', '', '');
INSERT INTO artifact (article_id, week, day_of_week, category, artifact_type, title, teaser, body, thumbnail_url, video_id) VALUES (1140, 11, 4, '当日大图', 'text', 'Picture of the day, week 11 day 4', 'A look at week 11.', '', '', '');
INSERT INTO artifact (article_id, week, day_of_week, category, artifact_type, title, teaser, body, thumbnail_url, video_id) VALUES (1141, 11, 4, '营养与饮食', 'text', 'Eat well', 'Leafy greens bring folate; add a portion to lunch.', '', '', '');
INSERT INTO artifact (article_id, week, day_of_week, category, artifact_type, title, teaser, body, thumbnail_url, video_id) VALUES (1142, 11, 4, '本周孕动建议', 'text', 'Stretch for ten minutes', 'Gentle stretching eases back strain.', '', '', '');
INSERT INTO artifact (article_id, week, day_of_week, category, artifact_type, title, teaser, body, thumbnail_url, video_id) VALUES (1143, 11, 4, '你的身体变化', 'text', 'Your body this week', 'You may feel more tired than usual.', '', '', '');
INSERT INTO artifact (article_id, week, day_of_week, category, artifact_type, title, teaser, body, thumbnail_url, video_id) VALUES (1150, 11, 5, '当日大图', 'slideshow', 'Picture of the day, week 11 day 5', 'A look at week 11.', '', '', '');
INSERT INTO artifact (article_id, week, day_of_week, category, artifact_type, title, teaser, body, thumbnail_url, video_id) VALUES (1151, 11, 5, '健康护理', 'text', 'Stay healthy', 'Wash fruit and vegetables well before eating them.', '', '', '');
INSERT INTO artifact (article_id, week, day_of_week, category, artifact_type, title, teaser, body, thumbnail_url, video_id) VALUES (1152, 11, 5, '专家问答', 'text', 'Is coffee all right?', 'Up to one cup a day is generally fine.', '', '', '');
INSERT INTO artifact (article_id, week, day_of_week, category, artifact_type, title, teaser, body, thumbnail_url, video_id) VALUES (1153, 11, 5, '轻松一刻', 'text', 'Take a break', 'A short walk and a glass of water help on a busy day.', '', '', '');
INSERT INTO artifact (article_id, week, day_of_week, category, artifact_type, title, teaser, body, thumbnail_url, video_id) VALUES (1160, 11, 6, '当日大图', 'image', 'Picture of the day, week 11 day 6', 'A look at week 11.', '', '', '');
INSERT INTO artifact (article_id, week, day_of_week, category, artifact_type, title, teaser, body, thumbnail_url, video_id) VALUES (1161, 11, 6, '小提示', 'text', 'Book your next check-up', 'Write your questions down before the visit.', '', '', '');
INSERT INTO artifact (article_id, week, day_of_week, category, artifact_type, title, teaser, body, thumbnail_url, video_id) VALUES (1162, 11, 6, '宝宝发育过程', 'text', 'Your baby this week', 'Tiny fingers and toes are <b>forming</b>.', '', '', '');
INSERT INTO artifact (article_id, week, day_of_week, category, artifact_type, title, teaser, body, thumbnail_url, video_id) VALUES (1163, 11, 6, '营养与饮食', 'text', 'Eat well', 'Leafy greens bring folate; add a portion to lunch.', '', '', '');
INSERT INTO artifact (article_id, week, day_of_week, category, artifact_type, title, teaser, body, thumbnail_url, video_id) VALUES (1170, 11, 7, '当日大图', 'image', 'Picture of the day, week 11 day 7', 'A look at week 11.', '', '', '');
INSERT INTO artifact (article_id, week, day_of_week, category, artifact_type, title, teaser, body, thumbnail_url, video_id) VALUES (1171, 11, 7, '本周孕动建议', 'text', 'Stretch for ten minutes', 'Gentle stretching eases back strain.', '', '', '');
INSERT INTO artifact (article_id, week, day_of_week, category, artifact_type, title, teaser, body, thumbnail_url, video_id) VALUES (1172, 11, 7, '你的身体变化', 'text', 'Your body this week', 'You may feel more tired than usual.', '', '', '');
INSERT INTO artifact (article_id, week, day_of_week, category, artifact_type, title, teaser, body, thumbnail_url, video_id) VALUES (1173, 11, 7, '健康护理', 'text', 'Stay healthy', 'Wash fruit and vegetables well before eating them.', '', '', '');
INSERT INTO artifact (article_id, week, day_of_week, category, artifact_type, title, teaser, body, thumbnail_url, video_id) VALUES (1210, 12, 1, '当日大图', 'image', 'Picture of the day, week 12 day 1', 'A look at week 12.', '', '', '');
INSERT INTO artifact (article_id, week, day_of_week, category, artifact_type, title, teaser, body, thumbnail_url, video_id) VALUES (1211, 12, 1, '专家问答', 'text', 'Is coffee all right?', 'Up to one cup a day is generally fine.', '', '', '');
INSERT INTO artifact (article_id, week, day_of_week, category, artifact_type, title, teaser, body, thumbnail_url, video_id) VALUES (1212, 12, 1, '轻松一刻', 'text', 'Take a break', 'A short walk and a glass of water help on a busy day.', '', '', '');
INSERT INTO artifact (article_id, week, day_of_week, category, artifact_type, title, teaser, body, thumbnail_url, video_id) VALUES (1213, 12, 1, '小提示', 'text', 'Book your next check-up', 'Write your questions down before the visit.', '', '', '');
INSERT INTO artifact (article_id, week, day_of_week, category, artifact_type, title, teaser, body, thumbnail_url, video_id) VALUES (1220, 12, 2, '当日大图', 'image', 'Picture of the day, week 12 day 2', 'A look at week 12.', '', '', '');
INSERT INTO artifact (article_id, week, day_of_week, category, artifact_type, title, teaser, body, thumbnail_url, video_id) VALUES (1221, 12, 2, '宝宝发育过程', 'text', 'Your baby this week', 'Tiny fingers and toes are <b>forming</b>.', '', '', '');
INSERT INTO artifact (article_id, week, day_of_week, category, artifact_type, title, teaser, body, thumbnail_url, video_id) VALUES (1222, 12, 2, '营养与饮食', 'text', 'Eat well', 'Leafy greens bring folate; add a portion to lunch.', '', '', '');
INSERT INTO artifact (article_id, week, day_of_week, category, artifact_type, title, teaser, body, thumbnail_url, video_id) VALUES (1223, 12, 2, '本周孕动建议', 'text', 'Stretch for ten minutes', 'Gentle stretching eases back strain.', '', '', '');
INSERT INTO artifact (article_id, week, day_of_week, category, artifact_type, title, teaser, body, thumbnail_url, video_id) VALUES (1230, 12, 3, '当日大图', 'video', 'Picture of the day, week 12 day 3', 'A look at week 12.', '', '', 'http://www.pregnancytracker.example/video/w12.mp4');
INSERT INTO artifact (article_id, week, day_of_week, category, artifact_type, title, teaser, body, thumbnail_url, video_id) VALUES (1231, 12, 3, '你的身体变化', 'text', 'Your body this week', 'You may feel more tired than usual.', '', '', '');
INSERT INTO artifact (article_id, week, day_of_week, category, artifact_type, title, teaser, body, thumbnail_url, video_id) VALUES (1232, 12, 3, '健康护理', 'text', 'Stay healthy', 'Wash fruit and vegetables well before eating them.', '', '', '');
INSERT INTO artifact (article_id, week, day_of_week, category, artifact_type, title, teaser, body, thumbnail_url, video_id) VALUES (1233, 12, 3, '专家问答', 'text', 'Is coffee all right?', 'Up to one cup a day is generally fine.', '', '', '');
INSERT INTO artifact (article_id, week, day_of_week, category, artifact_type, title, teaser, body, thumbnail_url, video_id) VALUES (1240, 12, 4, '当日大图', 'text', 'Picture of the day, week 12 day 4', 'A look at week 12.', '', '', '');
INSERT INTO artifact (article_id, week, day_of_week, category, artifact_type, title, teaser, body, thumbnail_url, video_id) VALUES (1241, 12, 4, '轻松一刻', 'text', 'Take a break', 'A short walk and a glass of water help on a busy day.', '', '', '');
INSERT INTO artifact (article_id, week, day_of_week, category, artifact_type, title, teaser, body, thumbnail_url, video_id) VALUES (1242, 12, 4, '小提示', 'text', 'Book your next check-up', 'Write your questions down before the visit.', '', '', '');
INSERT INTO artifact (article_id, week, day_of_week, category, artifact_type, title, teaser, body, thumbnail_url, video_id) VALUES (1243, 12, 4, '宝宝发育过程', 'text', 'Your baby this week', 'Tiny fingers and toes are <b>forming</b>.', '', '', '');
INSERT INTO artifact (article_id, week, day_of_week, category, artifact_type, title, teaser, body, thumbnail_url, video_id) VALUES (1250, 12, 5, '当日大图', 'slideshow', 'Picture of the day, week 12 day 5', 'A look at week 12.', '', '', '');
INSERT INTO artifact (article_id, week, day_of_week, category, artifact_type, title, teaser, body, thumbnail_url, video_id) VALUES (1251, 12, 5, '营养与饮食', 'text', 'Eat well', 'Leafy greens bring folate; add a portion to lunch.', '', '', '');
INSERT INTO artifact (article_id, week, day_of_week, category, artifact_type, title, teaser, body, thumbnail_url, video_id) VALUES (1252, 12, 5, '本周孕动建议', 'text', 'Stretch for ten minutes', 'Gentle stretching eases back strain.', '', '', '');
INSERT INTO artifact (article_id, week, day_of_week, category, artifact_type, title, teaser, body, thumbnail_url, video_id) VALUES (1253, 12, 5, '你的身体变化', 'text', 'Your body this week', 'You may feel more tired than usual.', '', '', '');
INSERT INTO artifact (article_id, week, day_of_week, category, artifact_type, title, teaser, body, thumbnail_url, video_id) VALUES (1260, 12, 6, '当日大图', 'image', 'Picture of the day, week 12 day 6', 'A look at week 12.', '', '', '');
INSERT INTO artifact (article_id, week, day_of_week, category, artifact_type, title, teaser, body, thumbnail_url, video_id) VALUES (1261, 12, 6, '健康护理', 'text', 'Stay healthy', 'Wash fruit and vegetables well before eating them.', '', '', '');
INSERT INTO artifact (article_id, week, day_of_week, category, artifact_type, title, teaser, body, thumbnail_url, video_id) VALUES (1262, 12, 6, '专家问答', 'text', 'Is coffee all right?', 'Up to one cup a day is generally fine.', '', '', '');
INSERT INTO artifact (article_id, week, day_of_week, category, artifact_type, title, teaser, body, thumbnail_url, video_id) VALUES (1263, 12, 6, '轻松一刻', 'text', 'Take a break', 'A short walk and a glass of water help on a busy day.', '', '', '');
INSERT INTO artifact (article_id, week, day_of_week, category, artifact_type, title, teaser, body, thumbnail_url, video_id) VALUES (1270, 12, 7, '当日大图', 'image', 'Picture of the day, week 12 day 7', 'A look at week 12.', '', '', '');
INSERT INTO artifact (article_id, week, day_of_week, category, artifact_type, title, teaser, body, thumbnail_url, video_id) VALUES (1271, 12, 7, '小提示', 'text', 'Book your next check-up', 'Write your questions down before the visit.', '', '', '');
INSERT INTO artifact (article_id, week, day_of_week, category, artifact_type, title, teaser, body, thumbnail_url, video_id) VALUES (1272, 12, 7, '宝宝发育过程', 'text', 'Your baby this week', 'Tiny fingers and toes are <b>forming</b>.', '', '', '');
INSERT INTO artifact (article_id, week, day_of_week, category, artifact_type, title, teaser, body, thumbnail_url, video_id) VALUES (1273, 12, 7, '营养与饮食', 'text', 'Eat well', 'Leafy greens bring folate; add a portion to lunch.', '', '', '');
INSERT INTO artifact (article_id, week, day_of_week, category, artifact_type, title, teaser, body, thumbnail_url, video_id) VALUES (1310, 13, 1, '当日大图', 'image', 'Picture of the day, week 13 day 1', 'A look at week 13.', '', '', '');
INSERT INTO artifact (article_id, week, day_of_week, category, artifact_type, title, teaser, body, thumbnail_url, video_id) VALUES (1311, 13, 1, '本周孕动建议', 'text', 'Stretch for ten minutes', 'Gentle stretching eases back strain.', '', '', '');
INSERT INTO artifact (article_id, week, day_of_week, category, artifact_type, title, teaser, body, thumbnail_url, video_id) VALUES (1312, 13, 1, '你的身体变化', 'text', 'Your body this week', 'You may feel more tired than usual.', '', '', '');
INSERT INTO artifact (article_id, week, day_of_week, category, artifact_type, title, teaser, body, thumbnail_url, video_id) VALUES (1313, 13, 1, '健康护理', 'text', 'Stay healthy', 'Wash fruit and vegetables well before eating them.', '', '', '');
INSERT INTO artifact (article_id, week, day_of_week, category, artifact_type, title, teaser, body, thumbnail_url, video_id) VALUES (1320, 13, 2, '当日大图', 'image', 'Picture of the day, week 13 day 2', 'A look at week 13.', '', '', '');
INSERT INTO artifact (article_id, week, day_of_week, category, artifact_type, title, teaser, body, thumbnail_url, video_id) VALUES (1321, 13, 2, '专家问答', 'text', 'Is coffee all right?', 'Up to one cup a day is generally fine.', '', '', '');
INSERT INTO artifact (article_id, week, day_of_week, category, artifact_type, title, teaser, body, thumbnail_url, video_id) VALUES (1322, 13, 2, '轻松一刻', 'text', 'Take a break', 'A short walk and a glass of water help on a busy day.', '', '', '');
INSERT INTO artifact (article_id, week, day_of_week, category, artifact_type, title, teaser, body, thumbnail_url, video_id) VALUES (1323, 13, 2, '小提示', 'text', 'Book your next check-up', 'Write your questions down before the visit.', '', '', '');
INSERT INTO artifact (article_id, week, day_of_week, category, artifact_type, title, teaser, body, thumbnail_url, video_id) VALUES (1330, 13, 3, '当日大图', 'video', 'Picture of the day, week 13 day 3', 'A look at week 13.', '', '', 'http://www.pregnancytracker.example/video/w13.mp4');
INSERT INTO artifact (article_id, week, day_of_week, category, artifact_type, title, teaser, body, thumbnail_url, video_id) VALUES (1331, 13, 3, '宝宝发育过程', 'text', 'Your baby this week', 'Tiny fingers and toes are <b>forming</b>.', '', '', '');
INSERT INTO artifact (article_id, week, day_of_week, category, artifact_type, title, teaser, body, thumbnail_url, video_id) VALUES (1332, 13, 3, '营养与饮食', 'text', 'Eat well', 'Leafy greens bring folate; add a portion to lunch.', '', '', '');
INSERT INTO artifact (article_id, week, day_of_week, category, artifact_type, title, teaser, body, thumbnail_url, video_id) VALUES (1333, 13, 3, '本周孕动建议', 'text', 'Stretch for ten minutes', 'Gentle stretching eases back strain.', '', '', '');
INSERT INTO artifact (article_id, week, day_of_week, category, artifact_type, title, teaser, body, thumbnail_url, video_id) VALUES (1340, 13, 4, '当日大图', 'text', 'Picture of the day, week 13 day 4', 'A look at week 13.', '', '', '');
INSERT INTO artifact (article_id, week, day_of_week, category, artifact_type, title, teaser, body, thumbnail_url, video_id) VALUES (1341, 13, 4, '你的身体变化', 'text', 'Your body this week', 'You may feel more tired than usual.', '', '', '');
INSERT INTO artifact (article_id, week, day_of_week, category, artifact_type, title, teaser, body, thumbnail_url, video_id) VALUES (1342, 13, 4, '健康护理', 'text', 'Stay healthy', 'Wash fruit and vegetables well before eating them.', '', '', '');
INSERT INTO artifact (article_id, week, day_of_week, category, artifact_type, title, teaser, body, thumbnail_url, video_id) VALUES (1343, 13, 4, '专家问答', 'text', 'Is coffee all right?', 'Up to one cup a day is generally fine.', '', '', '');
INSERT INTO artifact (article_id, week, day_of_week, category, artifact_type, title, teaser, body, thumbnail_url, video_id) VALUES (1350, 13, 5, '当日大图', 'slideshow', 'Picture of the day, week 13 day 5', 'A look at week 13.', '', '', '');
INSERT INTO artifact (article_id, week, day_of_week, category, artifact_type, title, teaser, body, thumbnail_url, video_id) VALUES (1351, 13, 5, '轻松一刻', 'text', 'Take a break', 'A short walk and a glass of water help on a busy day.', '', '', '');
INSERT INTO artifact (article_id, week, day_of_week, category, artifact_type, title, teaser, body, thumbnail_url, video_id) VALUES (1352, 13, 5, '小提示', 'text', 'Book your next check-up', 'Write your questions down before the visit.', '', '', '');
INSERT INTO artifact (article_id, week, day_of_week, category, artifact_type, title, teaser, body, thumbnail_url, video_id) VALUES (1353, 13, 5, '宝宝发育过程', 'text', 'Your baby this week', 'Tiny fingers and toes are <b>forming</b>.', '', '', '');
INSERT INTO artifact (article_id, week, day_of_week, category, artifact_type, title, teaser, body, thumbnail_url, video_id) VALUES (1360, 13, 6, '当日大图', 'image', 'Picture of the day, week 13 day 6', 'A look at week 13.', '', '', '');
INSERT INTO artifact (article_id, week, day_of_week, category, artifact_type, title, teaser, body, thumbnail_url, video_id) VALUES (1361, 13, 6, '营养与饮食', 'text', 'Eat well', 'Leafy greens bring folate; add a portion to lunch.', '', '', '');
INSERT INTO artifact (article_id, week, day_of_week, category, artifact_type, title, teaser, body, thumbnail_url, video_id) VALUES (1362, 13, 6, '本周孕动建议', 'text', 'Stretch for ten minutes', 'Gentle stretching eases back strain.', '', '', '');
INSERT INTO artifact (article_id, week, day_of_week, category, artifact_type, title, teaser, body, thumbnail_url, video_id) VALUES (1363, 13, 6, '你的身体变化', 'text', 'Your body this week', 'You may feel more tired than usual.', '', '', '');
INSERT INTO artifact (article_id, week, day_of_week, category, artifact_type, title, teaser, body, thumbnail_url, video_id) VALUES (1370, 13, 7, '当日大图', 'image', 'Picture of the day, week 13 day 7', 'A look at week 13.', '', '', '');
INSERT INTO artifact (article_id, week, day_of_week, category, artifact_type, title, teaser, body, thumbnail_url, video_id) VALUES (1371, 13, 7, '健康护理', 'text', 'Stay healthy', 'Wash fruit and vegetables well before eating them.', '', '', '');
INSERT INTO artifact (article_id, week, day_of_week, category, artifact_type, title, teaser, body, thumbnail_url, video_id) VALUES (1372, 13, 7, '专家问答', 'text', 'Is coffee all right?', 'Up to one cup a day is generally fine.', '', '', '');
INSERT INTO artifact (article_id, week, day_of_week, category, artifact_type, title, teaser, body, thumbnail_url, video_id) VALUES (1373, 13, 7, '轻松一刻', 'text', 'Take a break', 'A short walk and a glass of water help on a busy day.', '', '', '');
INSERT INTO slide (article_id, title, content, image_url) VALUES (1050, 'Slide 1 of week 10', 'What to expect, part 1.', 'drawable://img1050');
INSERT INTO slide (article_id, title, content, image_url) VALUES (1050, 'Slide 2 of week 10', 'What to expect, part 2.', 'drawable://img1050');
INSERT INTO slide (article_id, title, content, image_url) VALUES (1050, 'Slide 3 of week 10', 'What to expect, part 3.', 'drawable://img1050');
INSERT INTO slide (article_id, title, content, image_url) VALUES (1150, 'Slide 1 of week 11', 'What to expect, part 1.', 'drawable://img1150');
INSERT INTO slide (article_id, title, content, image_url) VALUES (1150, 'Slide 2 of week 11', 'What to expect, part 2.', 'drawable://img1150');
INSERT INTO slide (article_id, title, content, image_url) VALUES (1150, 'Slide 3 of week 11', 'What to expect, part 3.', 'drawable://img1150');
INSERT INTO slide (article_id, title, content, image_url) VALUES (1250, 'Slide 1 of week 12', 'What to expect, part 1.', 'drawable://img1250');
INSERT INTO slide (article_id, title, content, image_url) VALUES (1250, 'Slide 2 of week 12', 'What to expect, part 2.', 'drawable://img1250');
INSERT INTO slide (article_id, title, content, image_url) VALUES (1250, 'Slide 3 of week 12', 'What to expect, part 3.', 'drawable://img1250');
INSERT INTO slide (article_id, title, content, image_url) VALUES (1350, 'Slide 1 of week 13', 'What to expect, part 1.', 'drawable://img1350');
INSERT INTO slide (article_id, title, content, image_url) VALUES (1350, 'Slide 2 of week 13', 'What to expect, part 2.', 'drawable://img1350');
INSERT INTO slide (article_id, title, content, image_url) VALUES (1350, 'Slide 3 of week 13', 'What to expect, part 3.', 'drawable://img1350');
