-- Stand-in for the office's SQL Server configuration (see tdsstub/TdsServer.java): the rows the app reads
-- and never writes. TdsServer runs it at start: USE <db> creates that database, GO runs the batch above it.
-- Every database takes the login ClsDeclaration names (userName / password).
USE VKSCAPI
create table DBSetting (PName nvarchar(50), isEncrypted bit, SName nvarchar(100), DBName nvarchar(100), UName nvarchar(100), Pwd nvarchar(100),
	Databit nvarchar(5), RecordBit nvarchar(5), Errorbit nvarchar(5), FTPVOPath nvarchar(100), FTPVOUName nvarchar(100), FTPVOPwd nvarchar(100),
	FTPRecPath nvarchar(100), FTPRecUName nvarchar(100), FTPRecPWd nvarchar(100))
insert into DBSetting values ('RED', 0, '127.0.0.1', 'RED', 'sa', 'Red@1234', '0', '0', '0',
	'127.0.0.1', 'redmedia', 'Media@1234', '127.0.0.1', 'redrec', 'Rec@1234')
GO
USE RED
create table SwUpdate (swversion nvarchar(50), Active bit, TranslationVersion nvarchar(50), synchAll bit)
insert into SwUpdate values ('1.0', 1, '1', 0)
create table MappingAlerts (ToID nvarchar(500))
insert into MappingAlerts values ('support@red.localhost,alerts@red.localhost')
-- data tags -> server tables RED_<TableName>; Fix tags go into every table, the rest into RED_Missing
create table RED_UploadStructure (FieldName nvarchar(100), TableName nvarchar(50), tableid int, Fix bit)
insert into RED_UploadStructure values ('Respondent_Id', '', 0, 1), ('UniqueRespId', '', 0, 1), ('Respondent_name', '', 0, 1),
	('Centre_Name', 'TBL1', 1, 0), ('Interviewer_Name', 'TBL1', 1, 0), ('Interview_Date', 'TBL1', 1, 0), ('Start_Time', 'TBL1', 1, 0),
	('End_Time', 'TBL1', 1, 0), ('Successful', 'TBL1', 1, 0), ('Successful_Text', 'TBL1', 1, 0), ('EndRec', 'TBL1', 1, 0),
	('Age', 'TBL4', 4, 0), ('Gender', 'TBL4', 4, 0), ('Occupation', 'TBL4', 4, 0), ('Language', 'TBL4', 4, 0), ('Consent', 'TBL4', 4, 0)
create table RED_Quota_SampleSize (SrNo int identity(1,1), RoutingNo int, UserText nvarchar(200), SQL nvarchar(1000), XML nvarchar(1000),
	TagCode nvarchar(10), TagName nvarchar(100), TagText nvarchar(200), SampleSize int, Allow nvarchar(10), Active bit,
	AchievedCount int, PendingCount int, Done bit)
insert into RED_Quota_SampleSize (RoutingNo, UserText, SQL, XML, TagCode, TagName, TagText, SampleSize, Allow, Active, AchievedCount, PendingCount, Done) values
	(1, 'Male', 'select count(*) as Rows from RED_TBL4 where Gender=''Male''', '', '1', 'Gender', 'Male', 50, '1', 1, 0, 50, 0),
	(1, 'Female', 'select count(*) as Rows from RED_TBL4 where Gender=''Female''', '', '2', 'Gender', 'Female', 50, '1', 1, 0, 50, 0)
-- recordings the office has received, per respondent (the upload-status report reads them)
create table RED_RecordingDetails (SrNo int identity(1,1), RespId nvarchar(50), FileName nvarchar(200), UploadDate nvarchar(30))
create table RED_Quota_CodeWidth (TagName nvarchar(100), CodeWidth int, StartsWith nvarchar(100))
insert into RED_Quota_CodeWidth values ('Gender', 1, '')
GO
USE APKDownload
create table Project_Data (proj_name nvarchar(50), ApkName nvarchar(200), Version nvarchar(50), UploadDate nvarchar(20), UploadTime nvarchar(20),
	Description nvarchar(1000), Telugu nvarchar(1000))
insert into Project_Data values ('RED', 'RED_1.0.0.T1(RED).apk', '1.0.0.T1', '01/01/2026', '10:00:00', N'First release', N'మొదటి విడుదల')
insert into Project_Data values ('RED', 'RED_1.0(RED).apk', '1.0', '15/02/2026', '09:30:00', N'Telugu texts', N'తెలుగు పాఠాలు')
GO
