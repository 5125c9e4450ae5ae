-- Seed of the server stand-in. @now is the current Unix time, so posts fall in the last days.
SET @now = CAST(EXTRACT(EPOCH FROM CURRENT_TIMESTAMP) AS BIGINT);

INSERT INTO users (id, MID, username, renzheng, islocale, app_ver, model, os, sdk, latlng, address, created, updated) VALUES
	(1, 'mid-laowang', '老王', 1, 1, 1, 'Nexus One', '2.3.3', '10', '39.9042,116.4074', '北京市东城区王府井大街', @now - 30 * 86400, @now - 3600),
	(2, 'mid-xiaomei', '小美', 0, 0, 1, 'HTC Desire', '2.2', '8', '31.2304,121.4737', '上海市黄浦区南京东路', @now - 20 * 86400, @now - 5 * 86400),
	(3, 'mid-dazhuang', '大壮', 0, 1, 1, 'Motorola Milestone', '2.1', '7', '', '', @now - 60 * 86400, @now - 86400);
ALTER TABLE users ALTER COLUMN id RESTART WITH 4;

-- 1 is older than 30 days; 2 is pinned; 3 is coloured; 4 holds faces; 5 is recommended; 8 is pending (status 0).
INSERT INTO content (id, status, content, ding, cai, author, MID, top, color, recommend, created, updated) VALUES
	(1, 1, '去年的年终奖到现在还没发，老板说再等等。', 40, 2, '大壮', 'mid-dazhuang', 0, '', 0, @now - 40 * 86400, @now - 40 * 86400),
	(2, 1, '欢迎来吐槽！今天有什么不爽的事，都说出来吧，说完就舒服了。', 30, 0, '老王', 'mid-laowang', 1, '', 0, @now - 6 * 86400, @now - 6 * 86400),
	(3, 1, '加班到晚上十点，回家才发现钥匙锁在公司了……', 8, 2, '小美', 'mid-xiaomei', 0, 'FF6600', 0, @now - 5 * 86400, @now - 5 * 86400),
	(4, 1, '刚买的手机第二天就降价三百块[:a][:c]', 15, 3, '大壮', 'mid-dazhuang', 0, '', 0, @now - 3 * 86400, @now - 3 * 86400),
	(5, 1, '下雨天没带伞，出门五分钟雨停了，一进家门又下起来了。', 21, 1, '老王', 'mid-laowang', 0, '', 1, @now - 2 * 86400, @now - 2 * 86400),
	(6, 1, '排了半小时的队，轮到我的时候刚好卖完。', 5, 1, '小美', 'mid-xiaomei', 0, '', 0, @now - 86400, @now - 86400),
	(7, 1, '外卖等了一个半小时，送来的还是别人的。', 3, 0, '大壮', 'mid-dazhuang', 0, '', 0, @now - 7200, @now - 7200),
	(8, 0, '电梯坏了，爬了二十二层楼才到公司。', 0, 0, '小美', 'mid-xiaomei', 0, '', 0, @now - 1800, @now - 1800);
ALTER TABLE content ALTER COLUMN id RESTART WITH 9;

-- Post 4 has two shown comments and one deleted; post 5 has one.
INSERT INTO review (id, cid, status, content, author, MID, created) VALUES
	(1, 4, 1, '同感，我的也是刚买就降价[:b]', '老王', 'mid-laowang', @now - 2 * 86400),
	(2, 4, 1, '心疼你三秒钟。', '小美', 'mid-xiaomei', @now - 86400),
	(3, 4, 2, '这条评论已删除', '大壮', 'mid-dazhuang', @now - 80000),
	(4, 5, 1, '带伞的日子从来不下雨。', '大壮', 'mid-dazhuang', @now - 86400);
ALTER TABLE review ALTER COLUMN id RESTART WITH 5;

INSERT INTO notice (id, status, title, content, created) VALUES
	(1, 1, '欢迎使用', '欢迎来这里吐槽！文明发言，不要人身攻击哦。', @now - 7 * 86400),
	(2, 1, '表情上线啦', '发帖和评论现在都可以加表情了，点一下表情按钮试试吧！', @now - 86400);
ALTER TABLE notice ALTER COLUMN id RESTART WITH 3;

-- 老王 follows 小美.
INSERT INTO attention (id, MID, aMID, created) VALUES (1, 'mid-laowang', 'mid-xiaomei', @now - 4 * 86400);
ALTER TABLE attention ALTER COLUMN id RESTART WITH 2;

INSERT INTO app (id, name, des, icon, apk, packet, size, type, url, verCode) VALUES
	(1, '随手便签', '简单好用的记事本，想到什么记什么。', 'http://files.store.example/icon.png', 'http://files.store.example/notes.apk', 'com.example.notes', '1.2M', '工具', 'http://www.store.example/app/notes', 3),
	(2, '今日天气', '实时天气和一周预报，出门不再忘带伞。', 'http://files.store.example/icon.png', 'http://files.store.example/weather.apk', 'com.example.weather', '2.4M', '生活', 'http://www.store.example/app/weather', 5),
	(3, '手电筒', '一键点亮，小巧省电。', 'http://files.store.example/icon.png', 'http://files.store.example/flashlight.apk', 'com.example.flashlight', '356K', '工具', 'http://www.store.example/app/flashlight', 2);
ALTER TABLE app ALTER COLUMN id RESTART WITH 4;

INSERT INTO upgrade (id, app, ver, name, content, url, created) VALUES
	(1, 'com.x25.cn.WhatAFuckingDay', 2, '1.1', '1. 新增“我的”页面，可以查看自己发过的吐槽' || CHAR(10) || '2. 修复了一些已知问题', 'http://files.store.example/fucking_day.apk', @now - 86400);
ALTER TABLE upgrade ALTER COLUMN id RESTART WITH 2;

-- 老王 has donated, so he gets no ads.
INSERT INTO donation (id, MID, trade_no, paid, created) VALUES (1, 'mid-laowang', '0101120000-1001', 1, @now - 10 * 86400);
ALTER TABLE donation ALTER COLUMN id RESTART WITH 2;
