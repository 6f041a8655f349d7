-- 论坛部分的数据表（MariaDB/MySQL），由 db/setup.sh 载入
create table if not exists jiveUser (userID bigint primary key, username varchar(64) not null unique, passwordHash varchar(64) not null);
create table if not exists jiveGroup (groupID bigint primary key, name varchar(100));
create table if not exists jiveGroupUser (groupID bigint, userID bigint, primary key (groupID, userID));
create table if not exists jiveUserPerm (objectType int, objectID bigint, userID bigint, permission int);
create table if not exists jiveGroupPerm (objectType int, objectID bigint, groupID bigint, permission int);
create table if not exists jiveForum (forumID bigint primary key, name varchar(100));
create table if not exists jiveThread (threadID bigint primary key, forumID bigint);
create table if not exists jiveMessage (messageID bigint primary key, threadID bigint, forumID bigint,
  subject varchar(255), body text, modValue int default 0);
create table if not exists jiveMessageProp (messageID bigint, name varchar(100), propValue varchar(255));
