-- gbase 建站基础部分的数据表（MariaDB/MySQL），由 db/setup.sh 载入
create table if not exists web_info (
  web_id int primary key, web_account varchar(50) not null, web_name varchar(200) default '', web_url varchar(200) default '',
  web_type varchar(50) default '', web_keywords varchar(500) default '', web_description varchar(1000) default '',
  web_user_type varchar(50) default '', web_enterprise_name varchar(200) default '', web_enterprise_address varchar(200) default '',
  web_contacter_name varchar(100) default '', web_contacter_telno varchar(100) default '', web_contacter_email varchar(100) default '',
  web_contacter_qq varchar(50) default '', create_date varchar(30) default '', web_jive_flag varchar(10) default '',
  web_jive_desc varchar(1000) default '', real_url varchar(200) default '', project_account varchar(50) default '', project_id varchar(20) default '');
create table if not exists web_user (
  user_id int primary key, web_account varchar(50), user_account varchar(50), password varchar(100), user_name varchar(100),
  telno varchar(100) default '', address varchar(200) default '', duty varchar(100) default '', bir_add varchar(200) default '');
create table if not exists bar_menu (
  id int, name varchar(200), parent_id int, menu_type varchar(10), content_type varchar(10), web_template_id varchar(20),
  web_template_id2 varchar(20), menu_level int, web_account varchar(50), content text, page_size int, row_size int, order_id int);
create table if not exists web_titleinfo (
  id int, title varchar(500), title_desc varchar(1000) default '', bar_id int, special_id int, content mediumtext,
  create_date varchar(30), web_account varchar(50), user_account varchar(50));
create table if not exists web_imageinfo (
  id int, title varchar(500), image_url varchar(500), title_desc varchar(1000) default '', bar_id int, special_id int, content mediumtext,
  create_date varchar(30), web_account varchar(50), user_account varchar(50));
create table if not exists web_project (
  id int, title varchar(200), content text, flag int, web_account varchar(50), project_desc varchar(1000), sys_account varchar(50));
create table if not exists web_css (
  id int, web_project_id int, title varchar(200), content mediumtext, flag int, web_account varchar(50));
create table if not exists web_template (
  id int, web_project_id int, web_template_type_id int, title varchar(200), title_desc varchar(1000), test_desc mediumtext,
  content mediumtext, flag int, web_account varchar(50));
create table if not exists web_template_type (id int primary key, name varchar(100), file_name varchar(100));
create table if not exists web_link (
  id int, link_name varchar(200), link_url varchar(500), link_desc varchar(1000), start_date varchar(30), end_date varchar(30),
  link_order varchar(10), open_method varchar(10), dis_location varchar(10), link_state varchar(10), web_account varchar(50), create_date varchar(30));
create table if not exists web_special (id int, name varchar(200), web_account varchar(50));
create table if not exists web_label (id int, name varchar(200), content mediumtext, web_account varchar(50));
create table if not exists web_timer_task (
  id int, task_name varchar(200), web_collection_id int, web_account varchar(50), circle_flag int,
  timer_time varchar(10), timer_week varchar(10), timer_day varchar(10));
create table if not exists web_collection (
  id int, web_account varchar(50), bar_id int, listurl varchar(500), web_encoding varchar(20), listpagetype varchar(10), listpage_url varchar(500),
  list_start_str varchar(500), list_end_str varchar(500), href_start_str varchar(500), href_end_str varchar(500), hreftype varchar(10),
  rehrefurlstr varchar(500), title_start_str varchar(500), title_end_str varchar(500), content_start_str varchar(500),
  content_end_str varchar(500), content_page_type varchar(10), next_page_start_str varchar(500), next_page_end_str varchar(500),
  page_start_str varchar(500), page_end_str varchar(500), page_url_start_str varchar(500), page_url_end_str varchar(500));
create table if not exists seq_id (seq_name varchar(50) primary key, cur_value int);
create table if not exists sys_menu (menu_id varchar(20) primary key, name varchar(100), parent_menu_id varchar(20), page_url varchar(200));
create table if not exists sys_role_menu (role_id varchar(20), menu_id varchar(20));
create table if not exists sys_user_role (user_id varchar(50), role_id varchar(20));
create table if not exists sys_user (user_id varchar(50) primary key, password varchar(100), user_name varchar(100));
create table if not exists web_menu (menu_id varchar(20) primary key, name varchar(100), parent_menu_id varchar(20), page_url varchar(200));
create table if not exists web_role_menu (role_id varchar(20), menu_id varchar(20));
create table if not exists web_user_role (user_id varchar(50), role_id varchar(20));
create table if not exists web_log (
  id int auto_increment primary key, web_url varchar(200), web_account varchar(50), user_account varchar(50),
  client_ip varchar(50), log_time varchar(30), log_message mediumtext);
