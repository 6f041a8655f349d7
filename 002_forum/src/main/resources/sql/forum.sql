-- 论坛部分的数据表（MariaDB/MySQL），由 db/setup.sh 载入
create table if not exists jiveUser (userID bigint primary key, username varchar(64) not null unique, passwordHash varchar(64) not null);
create table if not exists jiveGroup (groupID bigint primary key, name varchar(100));
create table if not exists jiveGroupUser (groupID bigint, userID bigint, primary key (groupID, userID));
create table if not exists jiveUserPerm (objectType int, objectID bigint, userID bigint, permission int);
create table if not exists jiveGroupPerm (objectType int, objectID bigint, groupID bigint, permission int);
