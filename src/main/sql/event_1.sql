-- The sample event's database (manifest item "event", file data/event_1.jet): schema and rows.
-- Column order is what the data classes read by position (AgendaData, MediaData, ExhibitorData,
-- SpeakerData/MembersData, MapsData); the joined index tables add their columns after the main table's.
-- Build: see README.md.

PRAGMA page_size = 1024;

CREATE TABLE agenda(confid, sessionid PRIMARY KEY, sessnum, title, description, start, stop, location, active,
	parent NOT NULL DEFAULT '', date, edited, added);
CREATE TABLE agenda_category_index(confid, sessionid, categoryid);
CREATE TABLE agenda_exhibitor_index(confid, sessionid, orgid);
CREATE TABLE agenda_media_index(confid, sessionid, mediaid);
CREATE TABLE agenda_speaker_index(confid, sessionid, personid);
CREATE TABLE agenda_metadata1_index(confid, sessionid, metaid1);
CREATE TABLE agenda_metadata2_index(confid, sessionid, metaid2);

CREATE TABLE speakers(confid, personid PRIMARY KEY, lastname, firstname, title, org, description, img, url, email);
CREATE TABLE speakers_media_index(confid, personid, mediaid);
CREATE TABLE speakers_metadata1_index(confid, personid, metaid1);
CREATE TABLE speakers_metadata2_index(confid, personid, metaid2);
CREATE VIRTUAL TABLE speakers_fts USING fts3(personid, fullname, org, lastname, firstname);

CREATE TABLE members(confid, personid PRIMARY KEY, lastname, firstname, title, org, description, img, url, email);
CREATE TABLE members_media_index(confid, personid, mediaid);
CREATE TABLE members_metadata1_index(confid, personid, metaid1);
CREATE TABLE members_metadata2_index(confid, personid, metaid2);
CREATE VIRTUAL TABLE members_fts USING fts3(personid, fullname, org, lastname, firstname);

CREATE TABLE exhibitors(confid, orgid PRIMARY KEY, title, description, type, url, email, img, edited, added);
CREATE TABLE exhibitors_media_index(confid, orgid, mediaid);
CREATE TABLE exhibitors_location_index(confid, orgid, location);
CREATE TABLE exhibitors_metadata1_index(confid, orgid, metaid1);
CREATE TABLE exhibitors_metadata2_index(confid, orgid, metaid2);
CREATE TABLE exhibitors_metadata3_index(confid, orgid, metaid3);
CREATE TABLE exhibitors_metadata4_index(confid, orgid, metaid4);

CREATE TABLE media(confid, mediaid, name, starttime, endtime, description, mediatype, mediaurl, mediaimg, mediaicon,
	position, active, color, width, height, edited, added, PRIMARY KEY(confid, mediaid));
CREATE TABLE media_metadata1_index(confid, mediaid, metaid1, PRIMARY KEY(confid, mediaid));
CREATE TABLE media_metadata2_index(confid, mediaid, metaid2, PRIMARY KEY(confid, mediaid));
CREATE TABLE media_metadata3_index(confid, mediaid, metaid3, PRIMARY KEY(confid, mediaid));

CREATE TABLE mediaext(confid, mediaid, name, starttime, endtime, description, mediatype, mediaurl, mediaimg, mediaicon,
	position, active, color, width, height, edited, added, PRIMARY KEY(confid, mediaid));
CREATE TABLE mediaext_metadata1_index(confid, mediaid, metaid1, PRIMARY KEY(confid, mediaid));
CREATE TABLE mediaext_metadata2_index(confid, mediaid, metaid2, PRIMARY KEY(confid, mediaid));
CREATE TABLE mediaext_metadata3_index(confid, mediaid, metaid3, PRIMARY KEY(confid, mediaid));

CREATE TABLE maps(confid, roomname PRIMARY KEY, map);

-- Sessions, in date order (the days are listed in table order)
INSERT INTO agenda VALUES
('sample','1001','K1','Opening Keynote','Why events still matter: a look at the year ahead.','09:00:00','10:00:00','Main Hall','1','','2027-03-15','',''),
('sample','1002','W1','Data Workshop','Hands-on work with the event data set.','10:30:00','11:30:00','Room A','1','','2027-03-15','',''),
('sample','1003','W2','Design Workshop','Sketching screens that people can use.','10:30:00','11:30:00','Room B','1','','2027-03-15','',''),
('sample','1004','W3','Mobile Workshop','Building an app for a conference.','14:00:00','15:30:00','Room A','1','','2027-03-15','',''),
('sample','1005','P1','Sponsors Panel','Our sponsors on what they bring to the expo.','14:00:00','15:30:00','Room B','1','','2027-03-15','',''),
('sample','1006','K2','Industry Keynote','From lab to market in five steps.','09:00:00','10:00:00','Main Hall','1','','2027-03-16','',''),
('sample','1007','W4','Testing Workshop','Tests that fail when the job breaks.','10:30:00','12:00:00','Room A','1','','2027-03-16','',''),
('sample','1008','B1','Lunch','Lunch is served in the lounge.','12:00:00','13:00:00','Lounge','1','','2027-03-16','',''),
('sample','1009','P2','Future Panel','Where the field goes next.','13:30:00','14:30:00','Room B','1','','2027-03-16','',''),
('sample','1010','K3','Closing Keynote','What we learned this week.','09:00:00','10:00:00','Main Hall','1','','2027-03-17','',''),
('sample','1011','W5','Research Workshop','Three short talks on current research.','10:30:00','11:30:00','Room A','1','','2027-03-17','',''),
('sample','1012','W5a','Research Talk: Crowds','How crowds move through a venue.','10:45:00','11:15:00','Room A','1','1011','2027-03-17','','');

INSERT INTO agenda_category_index VALUES
('sample','1001','Keynote'),('sample','1002','Workshop'),('sample','1003','Workshop'),('sample','1004','Workshop'),
('sample','1005','Panel'),('sample','1006','Keynote'),('sample','1007','Workshop'),('sample','1008','Break'),
('sample','1009','Panel'),('sample','1010','Keynote'),('sample','1011','Workshop'),('sample','1012','Workshop');
INSERT INTO agenda_exhibitor_index VALUES ('sample','1001','ex1'),('sample','1005','ex1'),('sample','1005','ex2'),('sample','1009','ex3');
INSERT INTO agenda_media_index VALUES
('sample','1001','m1'),('sample','1001','m2'),('sample','1001','m4'),('sample','1002','m3'),('sample','1004','m12'),
('sample','1006','m7'),('sample','1011','m11');
INSERT INTO agenda_speaker_index VALUES
('sample','1001','sp1'),('sample','1002','sp2'),('sample','1003','sp3'),('sample','1004','sp4'),('sample','1005','sp5'),
('sample','1005','sp6'),('sample','1006','sp6'),('sample','1007','sp7'),('sample','1009','sp2'),('sample','1009','sp8'),
('sample','1010','sp1'),('sample','1011','sp7'),('sample','1012','sp8');
INSERT INTO agenda_metadata1_index VALUES
('sample','1001','Research'),('sample','1002','Research'),('sample','1003','Industry'),('sample','1004','Industry'),
('sample','1005','Industry'),('sample','1006','Industry'),('sample','1007','Research'),('sample','1009','Research'),
('sample','1010','Research'),('sample','1011','Research'),('sample','1012','Research');
INSERT INTO agenda_metadata2_index VALUES
('sample','1002','Beginner'),('sample','1003','Beginner'),('sample','1004','Advanced'),('sample','1007','Advanced'),
('sample','1011','Advanced'),('sample','1012','Advanced');

INSERT INTO speakers VALUES
('sample','sp1','Adams','Grace','Chief Scientist','Northwind Labs','Grace leads the research group at Northwind Labs.','','http://www.example.com/adams','grace.adams@example.com'),
('sample','sp2','Brown','Henry','Data Engineer','Contoso Data','Henry builds data pipelines.','','',''),
('sample','sp3','Chen','Li','Designer','Fabrikam Studio','Li designs mobile apps.','','','li.chen@example.com'),
('sample','sp4','Diaz','Maria','Developer','Tailspin Apps','Maria writes Android apps.','','',''),
('sample','sp5','Evans','Tom','Director','Northwind Labs','Tom runs partnerships.','','',''),
('sample','sp6','Fischer','Anna','CEO','Woodgrove Systems','Anna founded Woodgrove Systems.','','',''),
('sample','sp7','Garcia','Luis','Professor','Lakeside University','Luis teaches software testing.','','',''),
('sample','sp8','Hughes','Emma','Researcher','Lakeside University','Emma studies crowd movement.','','','');
INSERT INTO speakers_media_index VALUES ('sample','sp1','m1'),('sample','sp1','m2'),('sample','sp7','m11');
INSERT INTO speakers_metadata1_index VALUES
('sample','sp1','Invited'),('sample','sp2','Contributed'),('sample','sp3','Contributed'),('sample','sp4','Contributed'),
('sample','sp5','Invited'),('sample','sp6','Invited'),('sample','sp7','Contributed'),('sample','sp8','Contributed');
INSERT INTO speakers_fts SELECT personid, firstname || ' ' || lastname, org, lastname, firstname FROM speakers;

INSERT INTO members VALUES
('sample','mb1','Ito','Ken','Engineer','Contoso Data','Member since 2019.','','',''),
('sample','mb2','Jones','Sarah','Manager','Fabrikam Studio','Member since 2021.','','','sarah.jones@example.com'),
('sample','mb3','Klein','Peter','Analyst','Woodgrove Systems','Member since 2020.','','',''),
('sample','mb4','Lopez','Ana','Student','Lakeside University','Student member.','','',''),
('sample','mb5','Meyer','Jonas','Consultant','Tailspin Apps','Member since 2018.','','',''),
('sample','mb6','Novak','Eva','Architect','Northwind Labs','Member since 2022.','','','');
INSERT INTO members_metadata1_index VALUES
('sample','mb1','Asia'),('sample','mb2','Americas'),('sample','mb3','Europe'),('sample','mb4','Americas'),
('sample','mb5','Europe'),('sample','mb6','Europe');
INSERT INTO members_fts SELECT personid, firstname || ' ' || lastname, org, lastname, firstname FROM members;

INSERT INTO exhibitors VALUES
('sample','ex1','Northwind Labs','Research tools for events.','Platinum Sponsors','http://www.example.com/northwind','expo@northwind.example','','',''),
('sample','ex2','Woodgrove Systems','Venue networks and badges.','Platinum Sponsors','http://www.example.com/woodgrove','','','',''),
('sample','ex3','Contoso Data','Data services.','Exhibitors','http://www.example.com/contoso','','','',''),
('sample','ex4','Fabrikam Studio','Design for print and screen.','Exhibitors','','info@fabrikam.example','','',''),
('sample','ex5','Tailspin Apps','Apps for events.','Exhibitors','','','','','');
INSERT INTO exhibitors_media_index VALUES ('sample','ex1','m7'),('sample','ex3','m5');
INSERT INTO exhibitors_location_index VALUES
('sample','ex1','Booth 1'),('sample','ex2','Booth 2'),('sample','ex3','Booth 3'),('sample','ex3','Lounge'),('sample','ex4','Booth 4'),('sample','ex5','Booth 4');

INSERT INTO media VALUES
('sample','m1','Keynote Deck','2027-03-15','2099-12-31','The keynote as a slide deck.','xpub','http://127.0.0.1:8642/doc/clients/demo/sample/media/keynote_deck.xpub','','','1','1','#C0392B','',''  ,'',''),
('sample','m2','Keynote Video','2027-03-15','2099-12-31','The opening keynote on video.','youtube','https://www.youtube.com/watch?v=sample01','','','2','1','#C0392B','320','180','',''),
('sample','m3','Workshop Recording','2027-03-15','2099-12-31','A recording of the data workshop.','video','http://127.0.0.1:8642/doc/clients/demo/sample/media/workshop.m4v','','','3','1','#2471A3','640','360','',''),
('sample','m4','Keynote Slides','2027-03-15','2099-12-31','The slides of the opening keynote.','pdf','http://127.0.0.1:8642/doc/clients/demo/sample/media/keynote.pdf','','','4','1','#C0392B','',''  ,'',''),
('sample','m5','Venue Guide','2027-03-15','2099-12-31','How to find your way around.','html','file:///android_asset/html/venue.html','','','5','1','#1E8449','',''  ,'',''),
('sample','m6','Welcome Article','2027-03-15','2099-12-31','<h1>Welcome</h1><p>Three days of talks, workshops and an expo.</p>','int/html','','','','6','1','#1E8449','',''  ,'',''),
('sample','m7','Event Website','2027-03-15','2099-12-31','The event''s own site.','ext/html','http://www.example.com/','','','7','1','#1E8449','',''  ,'',''),
('sample','m8','Program Notes','2027-03-15','2099-12-31','<h1>Program Notes</h1><p>Sessions start on the hour.</p>','cache/html','','','','8','1','#1E8449','',''  ,'',''),
('sample','m9','Conference Proceedings','2027-03-15','2099-12-31','The printed proceedings.','book','9780000000001','','','9','1','#B9770E','',''  ,'',''),
('sample','m10','Recommended Reading','2027-03-15','2099-12-31','A book the speakers recommend.','amazon','9780000000002','','','10','1','#B9770E','',''  ,'',''),
('sample','m11','Research Summary','2027-03-15','2099-12-31','<h1>Research Summary</h1><p>The workshop''s findings.</p>','int/xpub','','','','11','1','#2471A3','',''  ,'',''),
('sample','m12','Workshop Handout','2027-03-15','2099-12-31','The handout of the mobile workshop.','pdf','http://127.0.0.1:8642/doc/clients/demo/sample/media/handout.pdf','','','12','1','#2471A3','',''  ,'','');
INSERT INTO media_metadata1_index VALUES ('sample','m1','Keynote'),('sample','m2','Keynote'),('sample','m4','Keynote'),('sample','m3','Workshop'),('sample','m12','Workshop');
INSERT INTO media_metadata2_index VALUES ('sample','m1','Slides'),('sample','m4','Slides'),('sample','m12','Slides');

INSERT INTO mediaext VALUES
('sample','a101','Keynote Transcript','2025-03-01','2099-12-31','<p>The opening keynote, word for word.</p>','int/pdf','http://127.0.0.1:8642/doc/clients/demo/sample/journal/a101.pdf','','doc/clients/demo/sample/journal/issue_1_1.xml','1','1','','','','',''),
('sample','a102','Exhibitor Spotlight','2025-03-01','2099-12-31','<h1>Exhibitor Spotlight</h1><p>What the expo shows this year.</p>','int/html','','','doc/clients/demo/sample/journal/issue_1_1.xml','2','1','','','','','');
INSERT INTO mediaext_metadata1_index VALUES ('sample','a101','Research'),('sample','a102','Reviews');

INSERT INTO maps VALUES
('sample','Main Hall','Conference Level'),('sample','Room A','Conference Level'),('sample','Room B','Conference Level'),
('sample','Lounge','Conference Level'),('sample','Booth 1','Expo Floor'),('sample','Booth 2','Expo Floor'),
('sample','Booth 3','Expo Floor'),('sample','Booth 4','Expo Floor');
