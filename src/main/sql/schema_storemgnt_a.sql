-- storemgnt master data, POS and store settings (issues 11 and 12): the tables, functions and rows
-- the forms, hooks and DeleteAction read and write. Tables other sub-applications may create too
-- are made "if not exists"; the columns this sub-application needs are added to them.

-- functions the SQL of the hooks calls
-- tpencrypt: the one-way encryption of a PIN or password before it is stored
create or replace function tpencrypt(text) returns text language plpgsql immutable as $$
begin
	return encode(sha256(convert_to($1, 'UTF8')), 'hex');
end $$;
-- stib: a flag string ('0'/'1', character i = bit i) to its integer
create or replace function stib(text) returns bigint language plpgsql immutable as $$
declare n bigint := 0;
begin
	for i in reverse length($1)..1 loop
		n := n * 2 + case when substr($1, i, 1) = '1' then 1 else 0 end;
	end loop;
	return n;
end $$;
-- bits: an integer to its 16-character flag string (character i = bit i), the inverse of stib
create or replace function bits(bigint) returns text language plpgsql immutable as $$
declare s text := '';
begin
	for i in 0..15 loop
		s := s || case when ($1 >> i) & 1 = 1 then '1' else '0' end;
	end loop;
	return s;
end $$;

-- store options
insert into configtpl (subapp, configkey, configvalue) values ('base', 'selectMax', '50') on conflict do nothing;

-- the store and POS parameters: one row per member of a parameter structure and index
create table if not exists scf (
	structmember text not null,
	index        integer not null,
	number       bigint,
	primary key (structmember, index)
);
alter table scf add column if not exists bits text;
insert into scf (structmember, index, bits, number) values
	('gstScfParam.uchYesNoSet', 1, '00000000', 0),      -- char 2: '0' allows a leading 0 in PLU/SKU numbers
	('gstScfParam.uchYesNoSet', 2, '00000000', 0),
	('gstScfParam.uchYesNoSet', 8, '00000000', 0),      -- char 4: generate a PIN for a new employee
	('gstScfParam.uchYesNoSet', 10, '00000000', 0),
	('gstBcfParam.uchChar', 4, null, 3),                -- number of merchandise hierarchy levels
	('gstScfParam.ulLong', 8, '00000000000000000000000000000000', 0),
	('gstScfParam.ulLong', 9, '00000000000000000000000000000000', 0),
	('gstScfParam.ulLong', 11, '00000000000000000000000000000000', 0)
on conflict do nothing;

-- employee dates are kept as epoch seconds (formular.storeValue)
alter table employee alter column pinchangedate type bigint using null;
alter table employee alter column passwdchangedate type bigint using null;

-- cashier declarations and remainders (an employee with open amounts is not deleted)
create table if not exists cashbal (
	empnmbr bigint not null
);
create table if not exists cashier_remain (
	key bigint not null
);
alter table cashier_remain add column if not exists mediaamnt bigint default 0, add column if not exists cntmediaamnt bigint default 0,
	add column if not exists chgmediaamnt bigint default 0, add column if not exists pickupmediaamnt bigint default 0,
	add column if not exists debitmediaamnt bigint default 0;

-- per-business-date movements (BASE.getBdateTableName: suffix 0 while no business date is open)
create table if not exists clkmove0 (cshrnmbr integer);
create table if not exists plumove0 (plunmbr text);
create table if not exists dptmove0 (deptnmbr integer, level integer);

create table if not exists customer (
	custnmbr    text primary key,
	custname    text,
	creditlimit bigint default 0
);
create table if not exists account (
	accountnmbr text primary key,
	accountdesc text
);

create table if not exists dept (
	deptnmbr    integer not null,
	level       integer not null default 0,
	deptlink    integer default 0,
	deptdesc    text,
	halo        bigint default 0,
	lalo        bigint default 0,
	restrictgrp integer default 0,
	dataentseq  integer default 0,
	validation  integer default 0,
	itmz        text default '00000000000000000000000000000000',
	primary key (deptnmbr, level)
);
create table if not exists plu (
	plunmbr     text primary key,
	pludesc     text,
	deptnmbr    integer,
	price1      bigint default 0,
	price2      bigint default 0,
	qty1        integer default 0,
	qty2        integer default 0,
	mixmatch    integer default 0,
	priceattrib integer default 0,
	plulink     text,
	pluflags    text default '00000000000000000000000000000000',
	itmz        text default '00000000000000000000000000000000',
	halo        bigint default 0,
	lalo        bigint default 0,
	restrictgrp integer default 0,
	dataentseq  integer default 0,
	validation  integer default 0,
	shelftime   integer default 0
);
create table if not exists sku (
	skunmbr text primary key,
	plunmbr text
);
create table if not exists pluext (
	plunmbr   text primary key,
	price1    bigint default 0,
	price2    bigint default 0,
	qty1      integer default 0,
	qty2      integer default 0,
	mixmatch  integer default 0,
	begindate bigint default 0,
	enddate   bigint default 0
);

-- media (currencies) and media groups: fixed slots, a deleted one is reset (used '0')
alter table media add column if not exists medcurrdesc text, add column if not exists currsym text,
	add column if not exists smalldenom bigint default 0, add column if not exists dpexchg integer default 0,
	add column if not exists factexchg bigint default 1, add column if not exists rateexchg bigint default 1,
	add column if not exists drateexchg bigint default 1, add column if not exists changeval bigint default 0,
	add column if not exists diffposval bigint default 0, add column if not exists diffnegval bigint default 0,
	add column if not exists changeflg integer default 0, add column if not exists denlstflg integer default 0,
	add column if not exists diffflg text, add column if not exists currflags text, add column if not exists dcf text,
	add column if not exists dectoler integer default 0, add column if not exists roundmethod integer default 0,
	add column if not exists changeallowed integer default 0, add column if not exists delflg integer default 0,
	add column if not exists medflags text, add column if not exists reserved0 integer default 0,
	add column if not exists reserved1 integer default 0, add column if not exists reserved2 integer default 0,
	add column if not exists pickupwarningamt bigint default 0, add column if not exists floatwarningamt bigint default 0,
	add column if not exists mediauserstruct1 integer default 0, add column if not exists mediauserstruct2 integer default 0,
	add column if not exists mediauserlong1 bigint default 0, add column if not exists mediauserlong2 bigint default 0,
	add column if not exists mediausershort1 integer default 0, add column if not exists mediausershort2 integer default 0,
	add column if not exists medgrpused text default '0', add column if not exists discountgrpident text default '0',
	add column if not exists chngmedia integer default 0, add column if not exists swapbits text,
	add column if not exists used text default '1';
create table if not exists medgrp (
	mediagrpid   integer primary key,
	mediagrpdesc text,
	grouptype    integer default 0,
	mediabits    text default '00000000000000000000000000000000',
	vatprintbits text default '00000000000000000000000000000000',
	used         text default '0'
);
alter table medgrp add column if not exists dcf text, add column if not exists dcfta text, add column if not exists lalo bigint default 0,
	add column if not exists halo bigint default 0, add column if not exists fraudlalo bigint default 0,
	add column if not exists fraudhalo bigint default 0, add column if not exists changehalo bigint default 0,
	add column if not exists idhalo bigint default 0, add column if not exists floorhalo bigint default 0,
	add column if not exists lookupaccount integer default 0, add column if not exists amountduebill bigint default 0,
	add column if not exists duebillvalue bigint default 0, add column if not exists ceilinghalo bigint default 0,
	add column if not exists reserved integer default 0, add column if not exists halo1 bigint default 0,
	add column if not exists nostubs integer default 0, add column if not exists uchar0 integer default 0,
	add column if not exists uchar1 integer default 0, add column if not exists uchar2 integer default 0,
	add column if not exists uchar3 integer default 0, add column if not exists ushort0 integer default 0,
	add column if not exists ushort1 integer default 0, add column if not exists ulong0 bigint default 0,
	add column if not exists ulong1 bigint default 0, add column if not exists ulong2 bigint default 0,
	add column if not exists ulong3 bigint default 0, add column if not exists ulong4 bigint default 0,
	add column if not exists ulong5 bigint default 0, add column if not exists validation integer default 0,
	add column if not exists chkprintvalid integer default 0, add column if not exists secondreceipt integer default 0;

-- POS keyboards and their keys
create table if not exists kpsdesc (
	keybnmbr integer primary key,
	keybdesc text,
	keybtype integer default 0,
	yesno    text default '00000000',
	used     text default '0'
);
create table if not exists keys (
	keybnmbr   integer not null,
	keyloc     integer not null,
	keyrow     integer default 0,
	keycol     integer default 0,
	keytype    integer default 0,
	keydesc    text,
	keylit0    text default '',
	keylit1    text default '',
	long0      bigint default 0,
	char0      integer default 0,
	char2      integer default 0,
	des        integer default 0,
	validation integer default 0,
	itemizer   text default '00000000000000000000000000000000',
	primary key (keybnmbr, keyloc)
);

-- POS terminals
create table if not exists tcf (
	termnmbr integer primary key,
	termdesc text
);
alter table tcf add column if not exists posgrpnmbr integer default 0, add column if not exists keybnmbr integer default 0,
	add column if not exists used text default '0', add column if not exists yesno text default '00000000',
	add column if not exists specialmode text default '00000000', add column if not exists offldeptnmbr text default '0',
	add column if not exists servicecharge integer default 0, add column if not exists profsupvis integer default 0,
	add column if not exists profmanager integer default 0, add column if not exists profoffline integer default 0,
	add column if not exists autologout integer default 0, add column if not exists dcfspecmode text default '00000000',
	add column if not exists notabefonline integer default 0, add column if not exists logikeyb integer default 0,
	add column if not exists usexflags text default '00000000', add column if not exists usexchar1 integer default 0,
	add column if not exists usexchar2 integer default 0, add column if not exists usexshort1 integer default 0,
	add column if not exists usexshort2 integer default 0;

-- selective accumulators (itemizers); selaccu n is bit n-1 of the itemizer flag strings
create table if not exists itemizer (
	selaccu     integer primary key,
	selaccudesc text default '',
	selaccutype integer default 0,
	ttable      integer default 0,
	round       integer default 0,
	sdoc        integer default 0,
	gendesc     text default '',
	specdescr   text default '',
	code        text default '',
	dcf         text default '00000000',
	expchar1    integer default 0,
	expchar2    integer default 0,
	expchar3    integer default 0,
	expchar4    integer default 0,
	used        text default '0',
	stategroup  integer default 0,
	linktoaccum integer default 0,
	taxprtpos   integer default 0
);

-- electronic-journal day lists (cformular)
create table if not exists pgencodings (
	encoding text
);

-- ---------------------------------------------------------------------------------------------
-- forms and menu entries; ME* forms are served by formular (redirectClass=com.+.formular)
insert into menu_storemgnt (id, seq, label, href) values
	('MEemp', 110, 'i18n:MEemp', 'formular.html?id=MEemp_f1&redirectClass=com.%2B.formular');

-- S1 employees: the generic save writes the columns, formular.storeValue encrypts and rotates PIN and password
insert into formular_storemgnt (id, seq, req_par, input_type, input_value, input_values, show, store) values
	(':MEemp_f1:', 10, 'empnmbr', 'text', null, null, '', 'employee.empnmbr:key'),
	(':MEemp_f1:', 20, 'empname', 'text', 'select empname from employee where empnmbr::text=''$empnmbr$''', null, '', 'employee.empname'),
	(':MEemp_f1:', 30, 'emppin', 'text', 'select emppin from employee where empnmbr::text=''$empnmbr$''', null, '', 'class:com.+.formular'),
	(':MEemp_f1:', 35, 'pinchangedate', 'hidden', 'select pinchangedate from employee where empnmbr::text=''$empnmbr$''', null, 'hidden', null),
	(':MEemp_f1:', 40, 'forcepin', 'checkbox', null, null, '', 'class:com.+.formular'),
	(':MEemp_f1:', 50, 'emploginname', 'text', 'select emploginname from employee where empnmbr::text=''$empnmbr$''', null, '', 'employee.emploginname'),
	(':MEemp_f1:', 60, 'emploginpasswd', 'text', 'select emploginpasswd from employee where empnmbr::text=''$empnmbr$''', null, '', 'class:com.+.formular'),
	(':MEemp_f1:', 65, 'passwdchangedate', 'hidden', 'select passwdchangedate from employee where empnmbr::text=''$empnmbr$''', null, 'hidden', null),
	(':MEemp_f1:', 70, 'pingensave', 'checkbox', null, null, '', null),
	(':MEemp_f1:', 80, 'printbarcodesave', 'checkbox', null, null, '', null),
	(':MEemp_f1:', 90, 'picl', 'submit', 'formular.html?direction=prev', null, 'class:com.+.formular', null),
	(':MEemp_f1:', 91, 'picr', 'submit', 'formular.html?direction=next', null, 'class:com.+.formular', null),
	(':MEemp_f1:', 92, 'save', 'submit', 'MEemp_f1Save.html', null, '', null),
	(':MEemp_f1:', 93, 'saveas', 'submit', 'formular.html?id=MEemp_f1SaveAs', null, '', null),
	(':MEemp_f1:', 94, 'delete', 'submit', 'MEemp_f1Delete.html', null, '', null);
-- S1 the SMMD employee pages: Redirector and SubAppSMRedirect choose the list (SMMDempBasic), text-entry
-- (SMMDempBasic1) or new (SMMDempBasicNew) page
insert into menu_storemgnt (id, seq, label, href) values
	('SMMDempBasic', 111, 'i18n:SMMDempBasic', 'formular.html?id=SMMDempBasic');
insert into formular_storemgnt (id, seq, req_par, input_type, input_value, input_values, show, store) values
	(':SMMDempBasic:', 10, 'empnmbr', 'SELECT:callSelf', null, 'select empnmbr, empnmbr||'' ''||coalesce(empname, '''') from employee order by empnmbr', '', 'employee.empnmbr:key'),
	(':SMMDempBasic1:SMMDempBasicNew:SMMDempBasic1New:', 10, 'empnmbr', 'text', null, null, '', 'employee.empnmbr:key'),
	(':SMMDempBasic:SMMDempBasic1:SMMDempBasicNew:SMMDempBasic1New:', 20, 'empname', 'text', 'select empname from employee where empnmbr::text=''$empnmbr$''', null, '', 'employee.empname'),
	(':SMMDempBasic:SMMDempBasic1:', 90, 'picl', 'submit', 'formular.html?direction=prev', null, 'class:com.+.SubAppSMRedirect', null),
	(':SMMDempBasic:SMMDempBasic1:', 91, 'picr', 'submit', 'formular.html?direction=next', null, 'class:com.+.SubAppSMRedirect', null),
	(':SMMDempBasic:SMMDempBasic1:', 92, 'save', 'submit', 'SMMDempBasicSave.html', null, '', null),
	(':SMMDempBasicNew:SMMDempBasic1New:', 92, 'save', 'submit', 'SMMDempBasicNewSaveAs.html', null, '', null),
	(':SMMDempBasic:SMMDempBasic1:', 93, 'new', 'submit', 'formular.html?id=SMMDempBasicNew&empnmbr=', null, '', null);

-- the ME master-data forms: key, fields, browse arrows (formular.getShow) and the Save, Save As and
-- Delete pages; Save As opens the form <form>SaveAs that takes the new key in <key>_saveas
-- (CheckOverwrite) and inserts the record under it
insert into menu_storemgnt (id, seq, label, href) values
	('MEcust', 120, 'i18n:MEcust', 'formular.html?id=MEcust_f1&redirectClass=com.%2B.formular'),
	('MEaccount', 121, 'i18n:MEaccount', 'formular.html?id=MEaccount_f1&redirectClass=com.%2B.formular'),
	('MEplu', 130, 'i18n:MEplu', 'formular.html?id=MEplu_f1&redirectClass=com.%2B.formular'),
	('MEsku', 131, 'i18n:MEsku', 'formular.html?id=MEsku_f1&redirectClass=com.%2B.formular'),
	('SMMDextraPLU', 132, 'i18n:SMMDextraPLU', 'formular.html?id=SMMDextraPLUs1'),
	('MEdept', 140, 'i18n:MEdept', 'formular.html?id=MEdept_f1&redirectClass=com.%2B.formular'),
	('MEhier', 141, 'i18n:MEhier', 'formular.html?id=MEhier&level=1&redirectClass=com.%2B.formular');
insert into formular_storemgnt (id, seq, req_par, input_type, input_value, input_values, show, store) values
	-- S3 customers and accounts
	(':MEcust_f1:', 10, 'custnmbr', 'text', null, null, '', 'customer.custnmbr:key'),
	(':MEcust_f1:', 20, 'custname', 'text', 'select custname from customer where custnmbr=''$custnmbr$''', null, '', 'customer.custname'),
	(':MEcust_f1:', 30, 'creditlimit', 'text', 'select creditlimit from customer where custnmbr=''$custnmbr$''', null, '', 'customer.creditlimit'),
	(':MEcust_f1:', 90, 'picl', 'submit', 'formular.html?direction=prev', null, 'class:com.+.formular', null),
	(':MEcust_f1:', 91, 'picr', 'submit', 'formular.html?direction=next', null, 'class:com.+.formular', null),
	(':MEcust_f1:', 92, 'save', 'submit', 'MEcust_f1Save.html', null, '', null),
	(':MEcust_f1:', 93, 'saveas', 'submit', 'formular.html?id=MEcust_f1SaveAs', null, '', null),
	(':MEcust_f1:', 94, 'delete', 'submit', 'MEcust_f1Delete.html', null, '', null),
	(':MEaccount_f1:', 10, 'accountnmbr', 'text', null, null, '', 'account.accountnmbr:key'),
	(':MEaccount_f1:', 20, 'accountdesc', 'text', 'select accountdesc from account where accountnmbr=''$accountnmbr$''', null, '', 'account.accountdesc'),
	(':MEaccount_f1:', 90, 'picl', 'submit', 'formular.html?direction=prev', null, 'class:com.+.formular', null),
	(':MEaccount_f1:', 91, 'picr', 'submit', 'formular.html?direction=next', null, 'class:com.+.formular', null),
	(':MEaccount_f1:', 92, 'save', 'submit', 'MEaccount_f1Save.html', null, '', null),
	(':MEaccount_f1:', 93, 'saveas', 'submit', 'formular.html?id=MEaccount_f1SaveAs', null, '', null),
	(':MEaccount_f1:', 94, 'delete', 'submit', 'MEaccount_f1Delete.html', null, '', null),
	-- S4 PLUs (a SKU number finds its PLU), SKUs, extra-PLU prices (MasterData)
	(':MEplu_f1:', 10, 'plunmbr', 'text', null, null, '', 'plu.plunmbr:key'),
	(':MEplu_f1:', 12, 'skunmbr', 'text', null, null, '', null),
	(':MEplu_f1:', 20, 'pludesc', 'text', 'select pludesc from plu where plunmbr=''$plunmbr$''', null, '', 'plu.pludesc'),
	(':MEplu_f1:', 30, 'deptnmbr', 'SELECT', 'select deptnmbr from plu where plunmbr=''$plunmbr$''', 'select deptnmbr, deptnmbr||'' ''||coalesce(deptdesc, '''') from dept where level=0 order by deptnmbr', '', 'plu.deptnmbr'),
	(':MEplu_f1:', 40, 'price1', 'text', 'select price1 from plu where plunmbr=''$plunmbr$''', null, '', 'plu.price1'),
	(':MEplu_f1:', 50, 'plulink', 'text', 'select plulink from plu where plunmbr=''$plunmbr$''', null, '', 'plu.plulink'),
	(':MEplu_f1:', 90, 'picl', 'submit', 'formular.html?direction=prev', null, 'class:com.+.formular', null),
	(':MEplu_f1:', 91, 'picr', 'submit', 'formular.html?direction=next', null, 'class:com.+.formular', null),
	(':MEplu_f1:', 92, 'save', 'submit', 'MEpluSave.html', null, '', null),
	(':MEplu_f1:', 93, 'saveas', 'submit', 'formular.html?id=MEplu_f1SaveAs', null, '', null),
	(':MEplu_f1:', 94, 'delete', 'submit', 'MEpluDelete.html', null, '', null),
	(':MEsku_f1:', 10, 'skunmbr', 'text', null, null, '', 'sku.skunmbr:key'),
	(':MEsku_f1:', 20, 'plunmbr', 'text', 'select plunmbr from sku where skunmbr=''$skunmbr$''', null, '', 'sku.plunmbr'),
	(':MEsku_f1:', 90, 'picl', 'submit', 'formular.html?direction=prev', null, 'class:com.+.formular', null),
	(':MEsku_f1:', 91, 'picr', 'submit', 'formular.html?direction=next', null, 'class:com.+.formular', null),
	(':MEsku_f1:', 92, 'save', 'submit', 'MEsku_f1Save.html', null, '', null),
	(':MEsku_f1:', 93, 'saveas', 'submit', 'formular.html?id=MEsku_f1SaveAs', null, '', null),
	(':MEsku_f1:', 94, 'delete', 'submit', 'MEsku_f1Delete.html', null, '', null),
	(':SMMDextraPLUs1:', 10, 'plunmbr', 'SELECT:callSelf', null, 'select plunmbr, plunmbr from pluext order by plunmbr', '', 'pluext.plunmbr:key'),
	(':SMMDextraPLUn1:SMMDextraPLUsNew1:SMMDextraPLUnNew1:', 10, 'plunmbr', 'text', null, null, '', 'pluext.plunmbr:key'),
	(':SMMDextraPLUs1:SMMDextraPLUn1:SMMDextraPLUsNew1:SMMDextraPLUnNew1:', 20, 'price1', 'text', 'class:com.+.MasterData', null, '', 'class:com.+.MasterData'),
	(':SMMDextraPLUs1:SMMDextraPLUn1:SMMDextraPLUsNew1:SMMDextraPLUnNew1:', 30, 'price2', 'text', 'class:com.+.MasterData', null, '', 'class:com.+.MasterData'),
	(':SMMDextraPLUs1:SMMDextraPLUn1:', 92, 'save', 'submit', 'SMMDextraPLUs1Save.html', null, '', null),
	(':SMMDextraPLUsNew1:SMMDextraPLUnNew1:', 92, 'save', 'submit', 'SMMDextraPLUsNew1SaveAs.html', null, '', null),
	(':SMMDextraPLUs1:SMMDextraPLUn1:', 94, 'delete', 'submit', 'SMMDextraPLUs1Delete.html?redirectClass=com.%2B.ExtraPluRedirect', null, '', null),
	-- S5 departments (level 0) and the merchandise hierarchy (MEhier, level 1..3)
	(':MEdept_f1:MEhier:', 10, 'deptnmbr', 'text', null, null, '', 'dept.deptnmbr:key'),
	(':MEdept_f1:MEhier:', 11, 'level', 'hidden', null, null, 'hidden', 'dept.level:key'),
	(':MEdept_f1:MEhier:', 20, 'deptdesc', 'text', 'select deptdesc from dept where level::text=''$level$'' and deptnmbr::text=''$deptnmbr$''', null, '', 'dept.deptdesc'),
	(':MEdept_f1:MEhier:', 30, 'deptlink', 'text', 'select deptlink from dept where level::text=''$level$'' and deptnmbr::text=''$deptnmbr$''', null, '', 'dept.deptlink'),
	(':MEdept_f1:MEhier:', 90, 'picl', 'submit', 'formular.html?direction=prev', null, 'class:com.+.formular', null),
	(':MEdept_f1:MEhier:', 91, 'picr', 'submit', 'formular.html?direction=next', null, 'class:com.+.formular', null),
	(':MEdept_f1:', 92, 'save', 'submit', 'MEdept_f1Save.html', null, '', null),
	(':MEdept_f1:', 93, 'saveas', 'submit', 'formular.html?id=MEdept_f1SaveAs', null, '', null),
	(':MEdept_f1:', 94, 'delete', 'submit', 'MEdeptDelete.html', null, '', null),
	(':MEhier:', 92, 'save', 'submit', 'MEhierSave.html', null, '', null),
	(':MEhier:', 94, 'delete', 'submit', 'MEhierDelete.html', null, '', null);

-- S6 media (foreign currencies, medcurrflag 1 or 2) and media groups: Correction stores the coupled
-- fields, BrowseHelper gives the browse arrows, DeleteAction resets a slot
insert into menu_storemgnt (id, seq, label, href) values
	('SMMMmediahandMedia', 150, 'i18n:SMMMmediahandMedia', 'formular.html?id=SMMMmediahandMedia1&medcurrnmbr=1'),
	('SMMMmediahandGroups', 151, 'i18n:SMMMmediahandGroups', 'formular.html?id=SMMMmediahandGroups1&mediagrpid=1');
insert into formular_storemgnt (id, seq, req_par, input_type, input_value, input_values, show, store) values
	(':SMMMmediahandMedia1:', 10, 'medcurrnmbr', 'hidden', null, null, 'hidden', 'media.medcurrnmbr:key'),
	(':SMMMmediahandMedia1:', 20, 'medcurrdesc', 'text', 'select medcurrdesc from media where medcurrnmbr::text=''$medcurrnmbr$''', null, '', 'media.medcurrdesc'),
	(':SMMMmediahandMedia1:', 30, 'medcurrflag', 'checkbox', 'class:com.+.Correction', null, '', 'class:com.+.Correction'),
	(':SMMMmediahandMedia1:', 40, 'decpos', 'text', 'select decpos from media where medcurrnmbr::text=''$medcurrnmbr$''', null, '', 'class:com.+.Correction'),
	(':SMMMmediahandMedia1:', 50, 'currsym', 'text', 'select currsym from media where medcurrnmbr::text=''$medcurrnmbr$''', null, '', 'class:com.+.Correction'),
	(':SMMMmediahandMedia1:', 90, 'picl', 'submit', 'BrowseHelper.html?direction=prev', null, 'class:com.+.BrowseHelper', null),
	(':SMMMmediahandMedia1:', 91, 'picr', 'submit', 'BrowseHelper.html?direction=next', null, 'class:com.+.BrowseHelper', null),
	(':SMMMmediahandMedia1:', 92, 'save', 'submit', 'SMMMmediahandMediaSave.html', null, '', null),
	(':SMMMmediahandMedia1:', 94, 'delete', 'submit', 'SMMMmediahandMediadelete.html', null, '', null),
	(':SMMMmediahandGroups1:', 10, 'mediagrpid', 'hidden', null, null, 'hidden', 'medgrp.mediagrpid:key'),
	(':SMMMmediahandGroups1:', 20, 'mediagrpdesc', 'text', 'select mediagrpdesc from medgrp where mediagrpid::text=''$mediagrpid$''', null, '', 'medgrp.mediagrpdesc'),
	(':SMMMmediahandGroups1:', 30, 'secondreceipt', 'SELECT', 'class:com.+.Correction', 'select 1, ''i18n:secondreceipt1'' union select 2, ''i18n:secondreceipt2'' union select 3, ''i18n:secondreceipt3'' order by 1', '', 'class:com.+.Correction'),
	(':SMMMmediahandGroups1:', 90, 'picl', 'submit', 'BrowseHelper.html?direction=prev', null, 'class:com.+.BrowseHelper', null),
	(':SMMMmediahandGroups1:', 91, 'picr', 'submit', 'BrowseHelper.html?direction=next', null, 'class:com.+.BrowseHelper', null),
	(':SMMMmediahandGroups1:', 92, 'save', 'submit', 'SMMMmediahandGroupsSave.html', null, '', null),
	(':SMMMmediahandGroups1:', 94, 'delete', 'submit', 'SMMMmediahandGroupsdelete.html', null, '', null);

-- S41 business-date and electronic-journal day pick lists (cformular)
alter table businessdate add column if not exists seq integer, add column if not exists datetime_sod bigint default 0,
	add column if not exists datetime_eod bigint default 0;
insert into menu_storemgnt (id, seq, label, href) values ('Cfree', 190, 'i18n:Cfree', 'formular.html?id=Cfree'),
	('Cbdate', 191, 'i18n:Cbdate', 'formular.html?id=Cbdate');
insert into formular_storemgnt (id, seq, req_par, input_type, input_value, input_values, show, store) values
	(':Cfree:', 10, 'ejday', 'SELECT', null, 'class:com.+.cformular', '', null),
	(':Cbdate:', 20, 'rdate_ge', 'SELECT', null, 'class:com.+.cformular', '', null),
	(':Cbdate:', 30, 'rdate_le', 'SELECT', null, 'class:com.+.cformular', '', null);

-- the Save As forms of the ME master data
insert into formular_storemgnt (id, seq, req_par, input_type, input_value, input_values, show, store) values
	(':MEemp_f1SaveAs:', 10, 'empnmbr_saveas', 'text', null, null, '', 'employee.empnmbr:key'),
	(':MEemp_f1SaveAs:', 20, 'empname', 'text', null, null, '', 'employee.empname'),
	(':MEemp_f1SaveAs:', 50, 'emploginname_saveas', 'text', null, null, '', 'employee.emploginname'),
	(':MEemp_f1SaveAs:', 92, 'saveas', 'submit', 'MEemp_f1SaveAs.html', null, '', null),
	(':MEcust_f1SaveAs:', 10, 'custnmbr_saveas', 'text', null, null, '', 'customer.custnmbr:key'),
	(':MEcust_f1SaveAs:', 20, 'custname', 'text', null, null, '', 'customer.custname'),
	(':MEcust_f1SaveAs:', 30, 'creditlimit', 'text', null, null, '', 'customer.creditlimit'),
	(':MEcust_f1SaveAs:', 92, 'saveas', 'submit', 'MEcust_f1SaveAs.html', null, '', null),
	(':MEaccount_f1SaveAs:', 10, 'accountnmbr_saveas', 'text', null, null, '', 'account.accountnmbr:key'),
	(':MEaccount_f1SaveAs:', 20, 'accountdesc', 'text', null, null, '', 'account.accountdesc'),
	(':MEaccount_f1SaveAs:', 92, 'saveas', 'submit', 'MEaccount_f1SaveAs.html', null, '', null),
	(':MEplu_f1SaveAs:', 10, 'plunmbr_saveas', 'text', null, null, '', 'plu.plunmbr:key'),
	(':MEplu_f1SaveAs:', 20, 'pludesc', 'text', null, null, '', 'plu.pludesc'),
	(':MEplu_f1SaveAs:', 30, 'deptnmbr', 'SELECT', null, 'select deptnmbr, deptnmbr||'' ''||coalesce(deptdesc, '''') from dept where level=0 order by deptnmbr', '', 'plu.deptnmbr'),
	(':MEplu_f1SaveAs:', 40, 'price1', 'text', null, null, '', 'plu.price1'),
	(':MEplu_f1SaveAs:', 50, 'plulink', 'text', null, null, '', 'plu.plulink'),
	(':MEplu_f1SaveAs:', 92, 'saveas', 'submit', 'MEpluSaveAs.html', null, '', null),
	(':MEsku_f1SaveAs:', 10, 'skunmbr_saveas', 'text', null, null, '', 'sku.skunmbr:key'),
	(':MEsku_f1SaveAs:', 20, 'plunmbr', 'text', null, null, '', 'sku.plunmbr'),
	(':MEsku_f1SaveAs:', 92, 'saveas', 'submit', 'MEsku_f1SaveAs.html', null, '', null),
	(':MEdept_f1SaveAs:', 10, 'deptnmbr_saveas', 'text', null, null, '', 'dept.deptnmbr:key'),
	(':MEdept_f1SaveAs:', 11, 'level', 'hidden', null, null, 'hidden', 'dept.level:key'),
	(':MEdept_f1SaveAs:', 20, 'deptdesc', 'text', null, null, '', 'dept.deptdesc'),
	(':MEdept_f1SaveAs:', 30, 'deptlink', 'text', null, null, '', 'dept.deptlink'),
	(':MEdept_f1SaveAs:', 92, 'saveas', 'submit', 'MEdept_f1SaveAs.html', null, '', null);
