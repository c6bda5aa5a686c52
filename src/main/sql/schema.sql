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
	currsym     text,
	primary key (medcurrnmbr, medcurrflag)
);
insert into media (medcurrnmbr, medcurrflag, locale, decpos, currsym) values (0, 0, 'en_US', 2, '$');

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

-- The framework tables of each sub-application (banking, commonpt, storemgnt); see the README.
-- formular_<app>: the fields of the forms (formular.html?id=X shows the rows whose id lists :X:).
-- A cell "class:<Class>" names the class whose hook gives that cell (com.+. = the sub-application's package).
create table formular_storemgnt (
	id           text not null,    -- ':FormA:FormB:' the forms that show the field
	seq          integer not null default 0,
	req_par      text not null,    -- the field (request parameter) name
	input_type   text,             -- text, SELECT, textarea, checkbox, hidden, submit; modifiers after ':'
	input_value  text,             -- the value: literal or 'select ...'; for a submit button its target page
	input_values text,             -- the options: 'select value, label ...', or a URL for a link button
	show         text,             -- '', 'hidden' or 'select ...' (no row, null or f hides)
	fjs          text,             -- JavaScript of the field
	store        text              -- on a Save/SaveAs/Delete page: class:<Class> whose storeValue stores the field, or
	                               -- <table>.<column> of the form's record, <table>.<column>:key for its key fields
);
create table formular_banking (like formular_storemgnt);
create table formular_commonpt (like formular_storemgnt);

-- menu_<app>: the entries of the sub-application's menu (seq not null) and the reports (query not null)
create table menu_storemgnt (
	id            text primary key,
	seq           integer,         -- position in the menu; null: not in the menu
	label         text,            -- text of the menu entry (i18n: keys allowed)
	href          text,            -- the page it opens, or class:<Class> whose getHref(id, conn) gives it
	query         text,            -- report: its SQL
	common_format text,            -- report: the formats of its columns
	handlers      text             -- report: '<Class>:<prefix>,...' whose <prefix>Handle... hooks it calls
);
create table menu_banking (like menu_storemgnt including all);
create table menu_commonpt (like menu_storemgnt including all);

-- datatypes_<app>: data type and input length of the fields (base.ParameterValidatorBase)
create table datatypes_storemgnt (
	colnames    text not null,     -- ':col1:col2:'
	datatype    text,              -- integer, numeric or text
	max_inp_len integer
);
create table datatypes_banking (like datatypes_storemgnt);
create table datatypes_commonpt (like datatypes_storemgnt);

-- translations of POS texts and codes, per locale and file
create table translations (
	file        text not null,
	locale      text not null,
	id          integer not null,
	translation text,
	primary key (file, locale, id)
);

-- the texts of the invoice print layout (commonpt form InvoiceParam)
create table invoices_config (
	param       text not null,
	seq         integer not null,
	description text,
	primary key (param, seq)
);

-- cash-office reason codes
create table cshof_rcod (
	reasoncodeid integer primary key
);
