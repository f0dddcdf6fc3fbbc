-- Schema and first data of the app's local database (asset database.db, copied to
-- Directory.FILE_DB by LoginActivity.initAssets on first start). Columns follow the SQL of the
-- app's DAOs. Tables that MyTool.alertDB creates at start (PublicVolunteer, PelraraMsg,
-- PelraraMsgHistory, Topic, GroupInfo, GroupMember, IMPacket) are left to it.
-- Rebuild: python3 stubs/database/make_database.py

CREATE TABLE SessionData (Key VARCHAR PRIMARY KEY, Value VARCHAR);
CREATE TABLE SysConfig (Key VARCHAR PRIMARY KEY, Value VARCHAR);
CREATE TABLE offlineReq (reqKey VARCHAR PRIMARY KEY, reqRes VARCHAR);
CREATE TABLE NetFlow (NetDay VARCHAR, Method VARCHAR, NetFlowCount INTEGER DEFAULT 0, NetCount INTEGER DEFAULT 0, CreateTime VARCHAR);
CREATE TABLE Versions (VerID INTEGER PRIMARY KEY, ItemName VARCHAR, Version VARCHAR, FileType VARCHAR, InstallPath VARCHAR, Remark VARCHAR, UpdateTime VARCHAR);

-- news, reports and their media kept on the phone
CREATE TABLE toPublicNews (newsid INTEGER PRIMARY KEY, title VARCHAR, content VARCHAR, createtime VARCHAR, picpath VARCHAR, goodCount INTEGER DEFAULT 0, readCount INTEGER DEFAULT 0, setTop INTEGER DEFAULT 0);
CREATE TABLE toPublicReport (UniqueID VARCHAR PRIMARY KEY, ReportID INTEGER, TypeID INTEGER, Content VARCHAR, PersonName VARCHAR, CellPhone VARCHAR, Latitude REAL, Longitude REAL, Address VARCHAR, StateID INTEGER, Stage INTEGER, ReportTime VARCHAR, MediaPath VARCHAR);
CREATE TABLE toPublicReportMedia (UniqueID VARCHAR, ReportID INTEGER, MediaID INTEGER, MediaType INTEGER, FilePath VARCHAR, Stage INTEGER DEFAULT 0, TotalParts INTEGER DEFAULT 1, UploadedParts INTEGER DEFAULT 0);

-- users: the ranking cache and the legacy personal record
CREATE TABLE PublicUser (USERID INTEGER PRIMARY KEY, USERNAME VARCHAR, GENDER VARCHAR, PWD VARCHAR, CELLPHONE VARCHAR, LASTLOGINTIME VARCHAR, CLIENTVER VARCHAR, MARK INTEGER DEFAULT 0, GRADE INTEGER DEFAULT 0, IMEI VARCHAR, HEADIMG VARCHAR, CREATETIME VARCHAR, REMARK VARCHAR);
CREATE TABLE InfoPerson (UnitID INTEGER, PersonName VARCHAR, PersonTel VARCHAR, PersonWeiXin VARCHAR, PersonWeiXinCode VARCHAR, PersonWeiBoSina VARCHAR, PersonWeiBoSinaCode VARCHAR, PersonWeiBo VARCHAR, PersonWeiBoCode VARCHAR, PersonWeiBoTencent VARCHAR, PersonWeiBoTencentCode VARCHAR, PersonWeiBoSohu VARCHAR, PersonWeiBoSohuCode VARCHAR, Mark INTEGER DEFAULT 0, Ranking INTEGER DEFAULT 0, CurMark INTEGER DEFAULT 0, ExcMark INTEGER DEFAULT 0);
CREATE TABLE MyMessages (messageid INTEGER PRIMARY KEY, messagetype INTEGER, title VARCHAR, content VARCHAR, createtime VARCHAR, readflag INTEGER DEFAULT 0, cellphone VARCHAR, deleteflag INTEGER DEFAULT 0, newsid INTEGER);

-- places (read by column position: 0 id .. 13 longitude)
CREATE TABLE PublicPOIs (POIID VARCHAR PRIMARY KEY, POIName VARCHAR, SimpleDesp VARCHAR, DetailDesp VARCHAR, POITypeName VARCHAR, POITYPE INTEGER, PhoneNum VARCHAR, MediaPath VARCHAR, BelongTo VARCHAR, CreateTime VARCHAR, LastUpdateTime VARCHAR, Address VARCHAR, Latitude REAL, Longitude REAL);
-- cities (read by position: 0 code, 1 name, 4 hot)
CREATE TABLE ToDicCity (CITYCODE VARCHAR PRIMARY KEY, CITYNAME VARCHAR, SeniorCode VARCHAR, AeraGrade INTEGER, IsHotCity INTEGER DEFAULT 0, issupportpi INTEGER DEFAULT 1, LocateName VARCHAR);

-- event types and regions of the report form
CREATE TABLE MainType (ID INTEGER PRIMARY KEY, Name VARCHAR, EventTypeID INTEGER, ValUnit VARCHAR);
CREATE TABLE SubType (ID INTEGER PRIMARY KEY, Name VARCHAR, MainTypeID INTEGER, EventTypeID INTEGER);
CREATE TABLE District (ID INTEGER PRIMARY KEY, Name VARCHAR);
CREATE TABLE Street (ID INTEGER PRIMARY KEY, Name VARCHAR, DistrictID INTEGER);
CREATE TABLE Community (ID INTEGER PRIMARY KEY, Name VARCHAR, DistrictID INTEGER, StreetID INTEGER);

-- laws (LawLevelID 4 = a law, its articles are level 5)
CREATE TABLE LawDicType (LawTypeID INTEGER PRIMARY KEY, LawTypeCode VARCHAR, LawTypeName VARCHAR, SeniorID INTEGER, LawLevelID INTEGER);
CREATE TABLE LawDicItem (LawItemID INTEGER PRIMARY KEY, LawTypeID INTEGER, ArticleCode VARCHAR, ArticleContent VARCHAR, ClauseCode VARCHAR, ClauseContent VARCHAR, ItemCode VARCHAR, ItemContent VARCHAR, LawTypeCode VARCHAR, LawTypeName VARCHAR, SeniorID INTEGER, LawLevelID INTEGER);

INSERT INTO ToDicCity VALUES ('180', '宁波市', '', 2, 1, 1, '宁波');
INSERT INTO ToDicCity VALUES ('153', '杭州市', '', 2, 1, 1, '杭州');
INSERT INTO ToDicCity VALUES ('2927', '海曙区', '180', 3, 0, 1, '海曙');

INSERT INTO MainType VALUES (1, '市容环境', 1, '');
INSERT INTO MainType VALUES (2, '街面秩序', 1, '');
INSERT INTO MainType VALUES (3, '设施管理', 1, '');
INSERT INTO SubType VALUES (101, '暴露垃圾', 1, 1);
INSERT INTO SubType VALUES (102, '乱张贴', 1, 1);
INSERT INTO SubType VALUES (201, '占道经营', 2, 1);
INSERT INTO SubType VALUES (202, '乱停车', 2, 1);
INSERT INTO SubType VALUES (301, '井盖缺失', 3, 1);
INSERT INTO SubType VALUES (302, '路灯损坏', 3, 1);

INSERT INTO District VALUES (1, '海曙区');
INSERT INTO District VALUES (2, '江北区');
INSERT INTO Street VALUES (11, '南门街道', 1);
INSERT INTO Street VALUES (12, '鼓楼街道', 1);
INSERT INTO Street VALUES (21, '白沙街道', 2);
INSERT INTO Community VALUES (111, '尹江岸社区', 1, 11);
INSERT INTO Community VALUES (121, '中山社区', 1, 12);
INSERT INTO Community VALUES (211, '白沙社区', 2, 21);

