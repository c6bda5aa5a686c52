-- Schema of the web application's database (PostgreSQL). Each job adds the tables, columns and rows it needs.

-- store options (BASE.getStoreOption): one value per key and sub-application
create table configtpl (
	subapp      text not null,
	configkey   text not null,
	configvalue text,
	primary key (subapp, configkey)
);

-- media (currencies); the local currency (medcurrnmbr 0, medcurrflag 0) gives the session's price formats
create table media (
	medcurrnmbr integer not null,
	medcurrflag integer not null default 0,
	locale      text,
	decpos      integer not null default 2,
	primary key (medcurrnmbr, medcurrflag)
);
insert into media (medcurrnmbr, medcurrflag, locale, decpos) values (0, 0, 'en_US', 2);

-- business dates: the open one has no period
create table businessdate (
	bdate   integer primary key,
	period  integer,
	deleted integer
);

-- audit trail (base.Audit): one row per key and per changed value of an event
create table audit (
	id        serial primary key,
	eventtime timestamp not null default now(),
	empnmbr   text,
	subapp    text,
	formid    text,
	action    text,
	kind      text,
	name      text,
	label     text,
	oldvalue  text,
	newvalue  text,
	type      text
);

-- employees, and the copy a secondary server hands to the backfill (its first column is a flag)
create table employee (
	empnmbr          integer primary key,
	empname          text,
	emppin           text,
	oldpin1          text,
	oldpin2          text,
	numwrongpin      integer not null default 0,
	pinchangedate    date,
	emploginname     text,
	emploginpasswd   text,
	oldpasswd1       text,
	oldpasswd2       text,
	numwrongpwd      integer not null default 0,
	passwdchangedate date,
	activepos        integer not null default 0
);
create table employee_cdbtemp (
	cdbflag integer,
	like employee
);
