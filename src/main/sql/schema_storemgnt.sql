-- storemgnt master data, POS and store settings: the tables, functions and rows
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
	custnmbr text primary key
);
alter table customer add column if not exists custname text, add column if not exists creditlimit bigint default 0;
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
	plunmbr text primary key
);
alter table plu add column if not exists pludesc text, add column if not exists deptnmbr integer,
	add column if not exists price1 bigint default 0, add column if not exists price2 bigint default 0,
	add column if not exists qty1 integer default 0, add column if not exists qty2 integer default 0,
	add column if not exists mixmatch integer default 0, add column if not exists priceattrib integer default 0,
	add column if not exists plulink text, add column if not exists pluflags text default '00000000000000000000000000000000',
	add column if not exists itmz text default '00000000000000000000000000000000', add column if not exists halo bigint default 0,
	add column if not exists lalo bigint default 0, add column if not exists restrictgrp integer default 0,
	add column if not exists dataentseq integer default 0, add column if not exists validation integer default 0,
	add column if not exists shelftime integer default 0;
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
	halo       bigint default 0,
	lalo       bigint default 0,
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
	code        integer default 0,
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

-- employees: the generic save writes the columns, formular.storeValue encrypts and rotates PIN and password
insert into formular_storemgnt (id, seq, req_par, input_type, input_value, input_values, show, store) values
	(':MEemp_f1:', 10, 'empnmbr', 'text', null, null, '', 'employee.empnmbr:key'),
	(':MEemp_f1:', 20, 'empname', 'text', 'select empname from employee where empnmbr::text=''$empnmbr$''', null, '', 'employee.empname'),
	(':MEemp_f1:', 30, 'emppin', 'text', 'select emppin from employee where empnmbr::text=''$empnmbr$''', null, '', 'class:com.+.formular'),
	(':MEemp_f1:', 35, 'pinchangedate', 'hidden', 'select pinchangedate from employee where empnmbr::text=''$empnmbr$''', null, 'hidden', null),
	(':MEemp_f1:', 40, 'forcepin', 'checkbox', null, null, '', 'class:com.+.formular'),
	(':MEemp_f1:', 50, 'emploginname', 'text', 'select emploginname from employee where empnmbr::text=''$empnmbr$''', null, '', 'employee.emploginname'),
	(':MEemp_f1:', 60, 'emploginpasswd', 'text', 'select emploginpasswd from employee where empnmbr::text=''$empnmbr$''', null, '', 'class:com.+.formular'),
	(':MEemp_f1:', 65, 'passwdchangedate', 'hidden', 'select passwdchangedate from employee where empnmbr::text=''$empnmbr$''', null, 'hidden', null),
	-- the wrong-PIN and wrong-password counters of a stored employee, each with the link that resets it (EmpResetAction)
	(':MEemp_f1:', 66, 'numwrongpin', 'text:noParam', 'select numwrongpin from employee where empnmbr::text=''$empnmbr$''',
		'CMEempReset.html?id=MEemp_f1&empnmbr=$empnmbr$&column=numwrongpin', 'select 1 from employee where empnmbr::text=''$empnmbr$''', null),
	(':MEemp_f1:', 67, 'numwrongpwd', 'text:noParam', 'select numwrongpwd from employee where empnmbr::text=''$empnmbr$''',
		'CMEempReset.html?id=MEemp_f1&empnmbr=$empnmbr$&column=numwrongpwd', 'select 1 from employee where empnmbr::text=''$empnmbr$''', null),
	(':MEemp_f1:', 70, 'pingensave', 'checkbox', null, null, '', null),
	(':MEemp_f1:', 80, 'printbarcodesave', 'checkbox', null, null, '', null),
	(':MEemp_f1:', 90, 'picl', 'submit', 'formular.html?direction=prev', null, 'class:com.+.formular', null),
	(':MEemp_f1:', 91, 'picr', 'submit', 'formular.html?direction=next', null, 'class:com.+.formular', null),
	(':MEemp_f1:', 92, 'save', 'submit', 'MEemp_f1Save.html', null, '', null),
	(':MEemp_f1:', 93, 'saveas', 'submit', 'formular.html?id=MEemp_f1SaveAs', null, '', null),
	(':MEemp_f1:', 94, 'delete', 'submit', 'MEemp_f1Delete.html', null, '', null);
-- the SMMD employee pages: Redirector and SubAppSMRedirect choose the list (SMMDempBasic), text-entry
-- (SMMDempBasic1) or new (SMMDempBasicNew) page
insert into menu_storemgnt (id, seq, label, href) values
	('SMMDempBasic', 111, 'i18n:SMMDempBasic', 'formular.html?id=SMMDempBasic'),
	('SMMDpinMnt', 112, 'i18n:SMMDpinMnt', 'formular.html?id=SMMDpinMnt&hiddenonoff=0');
insert into formular_storemgnt (id, seq, req_par, input_type, input_value, input_values, show, store) values
	(':SMMDempBasic:', 10, 'empnmbr', 'SELECT:callSelf', null, 'select empnmbr, empnmbr||'' ''||coalesce(empname, '''') from employee order by empnmbr', '', 'employee.empnmbr:key'),
	(':SMMDempBasic1:SMMDempBasicNew:SMMDempBasic1New:', 10, 'empnmbr', 'text', null, null, '', 'employee.empnmbr:key'),
	(':SMMDempBasic:SMMDempBasic1:SMMDempBasicNew:SMMDempBasic1New:', 20, 'empname', 'text', 'select empname from employee where empnmbr::text=''$empnmbr$''', null, '', 'employee.empname'),
	(':SMMDpinMnt:SMMDpinMnt1:SMMDpinMntmain:', 10, 'empnmbr', 'SELECT', null, 'select empnmbr, empnmbr||'' ''||coalesce(empname, '''') from employee order by empnmbr', 'class:com.+.Newformular', null),
	(':SMMDpinMnt:SMMDpinMnt1:SMMDpinMntmain:', 11, 'hiddenonoff', 'hidden', '0', null, 'hidden', null),
	(':SMMDpinMnt:SMMDpinMnt1:SMMDpinMntmain:', 20, 'emppin', 'text', null, null, 'class:com.+.Newformular', 'class:com.+.formular'),
	(':SMMDpinMnt:SMMDpinMnt1:SMMDpinMntmain:', 30, 'beginempnmbr', 'text', null, null, 'class:com.+.Newformular', null),
	(':SMMDpinMnt:SMMDpinMnt1:SMMDpinMntmain:', 31, 'endempnmbr', 'text', null, null, 'class:com.+.Newformular', null),
	(':SMMDpinMntMulti:', 30, 'beginempnmbr', 'text', null, null, '', null),
	(':SMMDpinMntMulti:', 31, 'endempnmbr', 'text', null, null, '', null),
	(':SMMDempBasic:SMMDempBasic1:', 90, 'picl', 'submit', 'formular.html?direction=prev&redirectClass=com.%2B.SubAppSMRedirect', null, 'class:com.+.SubAppSMRedirect', null),
	(':SMMDempBasic:SMMDempBasic1:', 91, 'picr', 'submit', 'formular.html?direction=next&redirectClass=com.%2B.SubAppSMRedirect', null, 'class:com.+.SubAppSMRedirect', null),
	(':SMMDempBasic:SMMDempBasic1:', 92, 'save', 'submit', 'SMMDempBasicSave.html', null, '', null),
	(':SMMDempBasicNew:SMMDempBasic1New:', 92, 'save', 'submit', 'SMMDempBasicNewSaveAs.html', null, '', null),
	(':SMMDempBasic:SMMDempBasic1:', 93, 'new', 'submit', 'formular.html?id=SMMDempBasicNew&empnmbr=&redirectClass=com.%2B.SubAppSMRedirect', null, '', null);

-- the ME master-data forms: key, fields, browse arrows (formular.getShow) and the Save, Save As and
-- Delete pages; Save As opens the form <form>SaveAs that takes the new key in <key>_saveas
-- (CheckOverwrite) and inserts the record under it
insert into menu_storemgnt (id, seq, label, href) values
	('MEcust', 120, 'i18n:MEcust', 'formular.html?id=MEcust_f1&redirectClass=com.%2B.formular'),
	('MEaccount', 121, 'i18n:MEaccount', 'formular.html?id=MEaccount_f1&redirectClass=com.%2B.formular'),
	('MEplu', 130, 'i18n:MEplu', 'formular.html?id=MEplu_f1&redirectClass=com.%2B.formular&plunmbr='),
	('MEsku', 131, 'i18n:MEsku', 'formular.html?id=MEsku_f1&redirectClass=com.%2B.formular'),
	('SMMDextraPLU', 132, 'i18n:SMMDextraPLU', 'formular.html?id=SMMDextraPLUs1'),
	('MEdept', 140, 'i18n:MEdept', 'formular.html?id=MEdept_f1&redirectClass=com.%2B.formular'),
	('MEhier', 141, 'i18n:MEhier', 'formular.html?id=MEhier&level=1&redirectClass=com.%2B.formular'),
	('SMMDdept', 142, 'i18n:SMMDdept', 'formular.html?id=SMMDdepts1');
insert into formular_storemgnt (id, seq, req_par, input_type, input_value, input_values, show, store) values
	-- customers and accounts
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
	-- PLUs (a SKU number finds its PLU), SKUs, extra-PLU prices (MasterData; a price over the limit shows the
	-- page's tab 2, ParameterValidator)
	(':MEplu_f1:', 10, 'plunmbr', 'text', null, null, '', 'plu.plunmbr:key'),
	(':MEplu_f1:', 12, 'skunmbr', 'text:callSelf', null, null, '', null),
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
	(':SMMDextraPLUs1:SMMDextraPLUs2:', 10, 'plunmbr', 'SELECT:callSelf', null, 'select plunmbr, plunmbr from pluext order by plunmbr', '', 'pluext.plunmbr:key'),
	(':SMMDextraPLUn1:SMMDextraPLUsNew1:SMMDextraPLUnNew1:SMMDextraPLUn2:SMMDextraPLUsNew2:SMMDextraPLUnNew2:', 10, 'plunmbr', 'text', null, null, '', 'pluext.plunmbr:key'),
	(':SMMDextraPLUs1:SMMDextraPLUn1:SMMDextraPLUsNew1:SMMDextraPLUnNew1:SMMDextraPLUs2:SMMDextraPLUn2:SMMDextraPLUsNew2:SMMDextraPLUnNew2:', 20, 'price1', 'text', 'class:com.+.MasterData', null, '', 'class:com.+.MasterData'),
	(':SMMDextraPLUs1:SMMDextraPLUn1:SMMDextraPLUsNew1:SMMDextraPLUnNew1:SMMDextraPLUs2:SMMDextraPLUn2:SMMDextraPLUsNew2:SMMDextraPLUnNew2:', 30, 'price2', 'text', 'class:com.+.MasterData', null, '', 'class:com.+.MasterData'),
	(':SMMDextraPLUs1:SMMDextraPLUn1:SMMDextraPLUs2:SMMDextraPLUn2:', 92, 'save', 'submit', 'SMMDextraPLUs1Save.html', null, '', null),
	(':SMMDextraPLUsNew1:SMMDextraPLUnNew1:SMMDextraPLUsNew2:SMMDextraPLUnNew2:', 92, 'save', 'submit', 'SMMDextraPLUsNew1SaveAs.html', null, '', null),
	(':SMMDextraPLUs1:SMMDextraPLUn1:SMMDextraPLUs2:SMMDextraPLUn2:', 94, 'delete', 'submit', 'SMMDextraPLUs1Delete.html?redirectClass=com.%2B.ExtraPluRedirect', null, '', null),
	-- departments (level 0) and the merchandise hierarchy (MEhier, level 1..3)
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
	(':MEhier:', 94, 'delete', 'submit', 'MEhierDelete.html', null, '', null),
	-- the department page (level 0) of SubAppSMRedirect, whose delete DeleteAction checks against PLUs and keys
	(':SMMDdepts1:', 10, 'deptnmbr', 'SELECT:callSelf', null, 'select deptnmbr, deptnmbr||'' ''||coalesce(deptdesc, '''') from dept where level=0 order by deptnmbr', '', null),
	(':SMMDdepts1:', 94, 'delete', 'submit', 'SMMDdeptdelete.html', null, '', null),
	(':SMMDdeptsNew1:', 10, 'deptnmbr', 'text', null, null, '', 'dept.deptnmbr:key'),
	(':SMMDdeptsNew1:', 20, 'deptdesc', 'text', null, null, '', 'dept.deptdesc'),
	(':SMMDdeptsNew1:', 92, 'save', 'submit', 'SMMDdeptsNew1SaveAs.html', null, '', null);

-- media (foreign currencies, medcurrflag 1 or 2) and media groups: Correction stores the coupled
-- fields, BrowseHelper gives the browse arrows, DeleteAction resets a slot; the number chooses a slot,
-- whose create form MappingTool opens while it is not in use
insert into menu_storemgnt (id, seq, label, href) values
	('SMMMmediahandMedia', 150, 'i18n:SMMMmediahandMedia', 'formular.html?id=SMMMmediahandMedia1&medcurrnmbr=1&redirectClass=com.%2B.MappingTool'),
	('SMMMmediahandGroups', 151, 'i18n:SMMMmediahandGroups', 'formular.html?id=SMMMmediahandGroups1&mediagrpid=1&redirectClass=com.%2B.MappingTool');
insert into formular_storemgnt (id, seq, req_par, input_type, input_value, input_values, show, store) values
	(':SMMMmediahandMedia1:', 10, 'medcurrnmbr', 'SELECT:callSelf', null, 'select medcurrnmbr, medcurrnmbr||'' ''||coalesce(medcurrdesc, '''') from media where medcurrnmbr>0 order by medcurrnmbr', '', 'media.medcurrnmbr:key'),
	(':SMMMmediahandMedia1:', 20, 'medcurrdesc', 'text', 'select medcurrdesc from media where medcurrnmbr::text=''$medcurrnmbr$''', null, '', 'media.medcurrdesc'),
	(':SMMMmediahandMedia1:', 30, 'medcurrflag', 'checkbox', 'class:com.+.Correction', null, '', 'class:com.+.Correction'),
	(':SMMMmediahandMedia1:', 40, 'decpos', 'text', 'select decpos from media where medcurrnmbr::text=''$medcurrnmbr$''', null, '', 'class:com.+.Correction'),
	(':SMMMmediahandMedia1:', 50, 'currsym', 'text', 'select currsym from media where medcurrnmbr::text=''$medcurrnmbr$''', null, '', 'class:com.+.Correction'),
	(':SMMMmediahandMedia1:', 90, 'picl', 'submit', 'BrowseHelper.html?direction=prev', null, 'class:com.+.BrowseHelper', null),
	(':SMMMmediahandMedia1:', 91, 'picr', 'submit', 'BrowseHelper.html?direction=next', null, 'class:com.+.BrowseHelper', null),
	(':SMMMmediahandMedia1:', 92, 'save', 'submit', 'SMMMmediahandMediaSave.html', null, '', null),
	(':SMMMmediahandMedia1:', 94, 'delete', 'submit', 'SMMMmediahandMediadelete.html', null, '', null),
	(':SMMMmediahandGroups1:', 10, 'mediagrpid', 'SELECT:callSelf', null, 'select mediagrpid, mediagrpid||'' ''||coalesce(mediagrpdesc, '''') from medgrp where mediagrpid>0 order by mediagrpid', '', 'medgrp.mediagrpid:key'),
	(':SMMMmediahandGroups1:', 20, 'mediagrpdesc', 'text', 'select mediagrpdesc from medgrp where mediagrpid::text=''$mediagrpid$''', null, '', 'medgrp.mediagrpdesc'),
	-- the group's type: BrowseHelper browses the groups of a type (not 0), DeleteAction resets it
	(':SMMMmediahandGroups1:', 25, 'grouptype', 'text', 'select grouptype from medgrp where mediagrpid::text=''$mediagrpid$''', null, '', 'medgrp.grouptype'),
	(':SMMMmediahandGroups1SaveAs:', 25, 'grouptype', 'text', null, null, '', 'medgrp.grouptype'),
	(':SMMMmediahandGroups1:', 30, 'secondreceipt', 'SELECT', 'class:com.+.Correction', 'select 1, ''i18n:secondreceipt1'' union select 2, ''i18n:secondreceipt2'' union select 3, ''i18n:secondreceipt3'' order by 1', '', 'class:com.+.Correction'),
	(':SMMMmediahandGroups1:', 90, 'picl', 'submit', 'BrowseHelper.html?direction=prev', null, 'class:com.+.BrowseHelper', null),
	(':SMMMmediahandGroups1:', 91, 'picr', 'submit', 'BrowseHelper.html?direction=next', null, 'class:com.+.BrowseHelper', null),
	(':SMMMmediahandGroups1:', 92, 'save', 'submit', 'SMMMmediahandGroupsSave.html', null, '', null),
	(':SMMMmediahandGroups1:', 94, 'delete', 'submit', 'SMMMmediahandGroupsdelete.html', null, '', null),
	-- a saved media or group is in use (BrowseHelper browses those; MappingTool opens an unused one's create form)
	(':SMMMmediahandMedia1:SMMMmediahandMedia1SaveAs:', 11, 'used', 'hidden', '1', null, 'hidden', 'media.used'),
	(':SMMMmediahandGroups1:SMMMmediahandGroups1SaveAs:', 11, 'used', 'hidden', '1', null, 'hidden', 'medgrp.used'),
	-- the create forms of MappingTool: the slot's number and description, a media a foreign currency (medcurrflag 2,
	-- the form's unchecked box); saved through the default class, as MappingTool opens them again while no slot is used,
	-- whose result (Redirector) opens the media (group) saved on its own form
	(':SMMMmediahandMedia1SaveAs:', 10, 'medcurrnmbr_saveas', 'text:disabled', 'select ''$medcurrnmbr_saveas$''', null, '', 'media.medcurrnmbr:key'),
	(':SMMMmediahandMedia1SaveAs:', 12, 'medcurrflag', 'hidden', '2', null, 'hidden', 'media.medcurrflag'),
	(':SMMMmediahandMedia1SaveAs:', 20, 'medcurrdesc', 'text', null, null, '', 'media.medcurrdesc'),
	(':SMMMmediahandMedia1SaveAs:', 92, 'save', 'submit', 'SMMMmediahandMediaSave.html?redirectClass=com.%2B.Redirector', null, '', null),
	(':SMMMmediahandGroups1SaveAs:', 10, 'mediagrpid_saveas', 'text:disabled', 'select ''$mediagrpid_saveas$''', null, '', 'medgrp.mediagrpid:key'),
	(':SMMMmediahandGroups1SaveAs:', 20, 'mediagrpdesc', 'text', null, null, '', 'medgrp.mediagrpdesc'),
	(':SMMMmediahandGroups1SaveAs:', 92, 'save', 'submit', 'SMMMmediahandGroupsSave.html?redirectClass=com.%2B.Redirector', null, '', null);
-- the media form's smallest denomination (in minor units, typed by the media's decimals) and exchange-rate decimals
insert into formular_storemgnt (id, seq, req_par, input_type, input_value, input_values, show, store) values
	(':SMMMmediahandMedia1:', 60, 'smalldenom', 'class:com.+.MappingTool', 'select round(smalldenom / 10.0 ^ decpos, decpos) from media where medcurrnmbr::text=''$medcurrnmbr$''', null, '', 'class:com.+.Correction'),
	(':SMMMmediahandMedia1:', 70, 'dpexchg', 'text', 'select dpexchg from media where medcurrnmbr::text=''$medcurrnmbr$''', null, '', 'class:com.+.Correction');
-- the local currency (media 0; its save refreshes the session's price formats: AuditHelper), the exchange rates of the
-- foreign currencies (medcurrflag 2) and the denominations of a media: line n is the row denomnmbr n of media_denoms,
-- which the generic save writes as the record of the view media_denoms_<n> (an empty new line adds no row); the save
-- marks the media's list for the banking count (denlstflg 1, currflags position 2)
create table media_denoms (
	medcurrnmbr integer not null,
	denomnmbr   integer not null,
	denomamnt   numeric,
	primary key (medcurrnmbr, denomnmbr)
);
do $$ begin
	for n in 1..15 loop
		execute format('create view media_denoms_%s as select * from media_denoms where denomnmbr = %s', n, n);
		execute format('create rule media_denoms_%s as on insert to media_denoms_%s do instead insert into media_denoms '
			|| 'select new.medcurrnmbr, %s, new.denomamnt where new.denomamnt is not null', n, n, n);
	end loop;
end $$;
insert into datatypes_storemgnt (colnames, datatype) values (':denomamnt:drateexchg:factexchg:smalldenom:', 'numeric'), (':dpexchg:', 'integer');
insert into menu_storemgnt (id, seq, label, href) values
	('SMMMmediahandLocalCurr', 152, 'i18n:SMMMmediahandLocalCurr', 'formular.html?id=SMMMmediahandLocalCurr'),
	('SMMMmediahandXchangerate', 153, 'i18n:SMMMmediahandXchangerate', 'formular.html?id=SMMMmediahandXchangerate1&medcurrnmbr=2'),
	('SMMMmediahandDenom', 154, 'i18n:SMMMmediahandDenom', 'formular.html?id=SMMMmediahandDenom1&medcurrnmbr=1');
insert into formular_storemgnt (id, seq, req_par, input_type, input_value, input_values, show, store) values
	(':SMMMmediahandLocalCurr:', 10, 'medcurrnmbr', 'hidden', '0', null, 'hidden', 'media.medcurrnmbr:key'),
	(':SMMMmediahandLocalCurr:', 20, 'medcurrdesc', 'text', 'select medcurrdesc from media where medcurrnmbr=0', null, '', 'media.medcurrdesc'),
	(':SMMMmediahandLocalCurr:', 30, 'currsym', 'text', 'select currsym from media where medcurrnmbr=0', null, '', 'media.currsym'),
	(':SMMMmediahandLocalCurr:', 40, 'decpos', 'text', 'select decpos from media where medcurrnmbr=0', null, '', 'media.decpos'),
	(':SMMMmediahandLocalCurr:', 92, 'save', 'submit', 'SMMMmediahandLocalCurrSave.html', null, '', null),
	(':SMMMmediahandXchangerate1:', 10, 'medcurrnmbr', 'SELECT:callSelf', null, 'select medcurrnmbr, medcurrnmbr||'' ''||coalesce(medcurrdesc, '''') from media where medcurrflag=2 and used=''1'' order by medcurrnmbr', '', 'media.medcurrnmbr:key'),
	(':SMMMmediahandXchangerate1:', 20, 'drateexchg', 'text', 'select drateexchg from media where medcurrnmbr::text=''$medcurrnmbr$''', null, '', 'media.drateexchg'),
	(':SMMMmediahandXchangerate1:', 30, 'factexchg', 'text', 'select factexchg from media where medcurrnmbr::text=''$medcurrnmbr$''', null, '', 'media.factexchg'),
	(':SMMMmediahandXchangerate1:SMMMmediahandDenom1:', 90, 'picl', 'submit', 'BrowseHelper.html?direction=prev', null, 'class:com.+.BrowseHelper', null),
	(':SMMMmediahandXchangerate1:SMMMmediahandDenom1:', 91, 'picr', 'submit', 'BrowseHelper.html?direction=next', null, 'class:com.+.BrowseHelper', null),
	(':SMMMmediahandXchangerate1:', 92, 'save', 'submit', 'SMMMmediahandXchangerateSave.html', null, '', null),
	(':SMMMmediahandDenom1:', 10, 'medcurrnmbr', 'SELECT:callSelf', null, 'select medcurrnmbr, medcurrnmbr||'' ''||coalesce(medcurrdesc, '''') from media where medcurrnmbr>0 and medcurrflag!=0 and used=''1'' order by medcurrnmbr', '', 'media.medcurrnmbr:key'),
	(':SMMMmediahandDenom1:', 11, 'decpos', 'hidden', 'select decpos from media where medcurrnmbr::text=''$medcurrnmbr$''', null, 'hidden', null),
	(':SMMMmediahandDenom1:', 12, 'denlstflg', 'hidden', '1', null, 'hidden', 'media.denlstflg'),
	(':SMMMmediahandDenom1:', 13, 'currflags', 'hidden', 'select overlay(currflags placing ''1'' from 2 for 1) from media where medcurrnmbr::text=''$medcurrnmbr$''', null, 'hidden', 'media.currflags'),
	(':SMMMmediahandDenom1:', 92, 'save', 'submit', 'SMMMmediahandDenomSave.html', null, '', null);
insert into formular_storemgnt (id, seq, req_par, input_type, input_value, show, store)
	select ':SMMMmediahandDenom1:', 20 + 2 * n, 'medcurrnmbr_' || n, 'hidden', 'select ''$medcurrnmbr$''', 'hidden', 'media_denoms_' || n || '.medcurrnmbr:key'
	from generate_series(1, 15) n
	union all
	select ':SMMMmediahandDenom1:', 21 + 2 * n, 'denomamnt_' || n, 'class:com.+.MappingTool',
		'select denomamnt from media_denoms where medcurrnmbr::text=''$medcurrnmbr$'' and denomnmbr=' || n, '', 'media_denoms_' || n || '.denomamnt'
	from generate_series(1, 15) n;

-- business-date and electronic-journal day pick lists (cformular)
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

-- ---------------------------------------------------------------------------------------------
-- POS and store settings
-- receipt headers (htbptype 101..104), promotion banners (105), POS groups (111): one row per line,
-- line 0 the description; the _ue tables the user-exit values; validation texts (postext type 4 the
-- description, type 3 the lines) and stub texts
create table if not exists header (
	htbptype integer not null,
	htbpid   integer not null,
	htbpline integer not null,
	htbpnum1 bigint,
	htbpnum2 bigint,
	htbptext text,
	locale   text
);
create table if not exists pban (like header);
create table if not exists posgrp (like header);
create table if not exists header_ue (
	htbptype  integer not null,
	htbpid    integer not null,
	userarray integer,
	userflags text,
	userchar  integer,
	usershort integer,
	userlong  bigint,
	locale    text
);
create table if not exists pban_ue (like header_ue);
create table if not exists posgrp_ue (like header_ue);
create table if not exists postext (
	id       integer not null,
	seq      integer not null,
	type     integer not null,
	position integer default 0,
	bold     integer default 0,
	postext  text,
	locale   text
);
create table if not exists stubprint (
	id              integer,
	type            integer,
	seq             integer not null,
	bold            integer default 0,
	position        integer default 0,
	postext         text,
	structuremember text,
	flags           integer default 0,
	reserved        text,
	locale          text
);

-- POS commands and macros
create table if not exists command (
	id          integer not null,
	case_num    integer default 0,
	commandnmbr integer default 0,
	commandtext text default '',
	auth_level  integer default 0,
	dcf         text default '00000000',
	dcfnum      integer default 0,
	cmd_attrib  integer default 0,
	order_by    integer default 0,
	used        text default '0',
	avonserv    text default '0',
	locale      text not null,
	primary key (id, locale)
);

-- barcode templates (fixed slots) and their fields
create table if not exists bctemp (
	bctempid       integer primary key,
	bctempdesc     text default '',
	bctemptype     integer default 0,
	bctempnumlines integer default 0,
	reserved1      integer default 0,
	bctempflag     text default '00000000',
	dataentseq     integer default 0,
	dcf            text default '00000000',
	bctempid0 integer default 0, bctempid1 integer default 0, bctempid2 integer default 0,
	bctempid3 integer default 0, bctempid4 integer default 0, bctempid5 integer default 0,
	auchnum0 integer default 0, auchnum1 integer default 0, auchnum2 integer default 0, auchnum3 integer default 0,
	used           text default '0'
);
create table if not exists bctemp_remain (
	bctempid        integer not null,
	subid           integer not null,
	bctempfieldtype integer default 0,
	bctempstartpos  integer default 0,
	bctempnumchar   integer default 0,
	bctemplinenum   integer default 0,
	primary key (bctempid, subid)
);

-- MSR templates
create table if not exists msrtemp (
	msrtempid          integer primary key,
	numoffields        integer default 0,
	used               text default '0',
	msrtempverify      text default '',
	msrtempdesc        text default '',
	msrtempdisplaydesc text default '',
	msrtempprintdesc   text default '',
	msrtemptype        integer default 0,
	funcset            integer default 0,
	dataentseq         integer default 0,
	validation         integer default 0,
	mediaident         integer default 0
);
create table if not exists msrtemp_remain (
	msrtempid integer not null,
	type      text not null,
	subid     integer not null,
	accttype  text default '00000000',
	v1 integer default 0, v2 integer default 0, v3 integer default 0, v4 integer default 0, v5 integer default 0
);

-- POS message, user-exit and modular-fiscal texts
create table if not exists poslits (
	poslitsid integer not null,
	locale    text not null,
	poslitstext text,
	primary key (poslitsid, locale)
);
create table if not exists poslitue (like poslits including all);
create table if not exists poslitmf (like poslits including all);

-- tax rate tables
create table if not exists taxtable (
	taxid       integer primary key,
	description text default '',
	baserateamt bigint default 0,
	rate        bigint default 0,
	amttax      bigint default 0,
	numofbreaks integer default 0,
	tablecycle  integer default 0,
	tableincrement0 bigint default 0, tableincrement1 bigint default 0, tableincrement2 bigint default 0,
	tableincrement3 bigint default 0, tableincrement4 bigint default 0, tableincrement5 bigint default 0,
	tableincrement6 bigint default 0, tableincrement7 bigint default 0, tableincrement8 bigint default 0,
	tableincrement9 bigint default 0, tableincrement10 bigint default 0, tableincrement11 bigint default 0,
	tableincrement12 bigint default 0, tableincrement13 bigint default 0, tableincrement14 bigint default 0,
	tableincrement15 bigint default 0, tableincrement16 bigint default 0, tableincrement17 bigint default 0,
	tableincrement18 bigint default 0, tableincrement19 bigint default 0,
	type        integer default 0,
	used        text default '0'
);

-- restricted-sales groups (one remain row per weekday), data-entry sequences, HALO/LALO limits
create table if not exists restrict (
	restrictid   integer primary key,
	restrictdesc text default '',
	used         text default '0'
);
create table if not exists restrict_remain (
	restrictid  integer not null,
	subid       integer not null,
	restrictbits text default '00000000',
	beginhour   integer default 0,
	beginminute integer default 0,
	endhour     integer default 0,
	endminute   integer default 0,
	funcsetovr  integer default 0
);
create table if not exists dataent (
	dataentseq     integer primary key,
	funcset        integer default 0,
	dcf            text default '00000000',
	deopt          text default '00000000',
	dataentseqlink integer default 0,
	dedesc         text default '',
	denumprompts   integer default 0,
	used           text default '0'
);
create table if not exists dataent_remain (
	dataentseq integer not null,
	subid      integer not null,
	deprompt   text default '',
	deprint    text default '',
	delower    integer default 0,
	deupper    integer default 0,
	deinputopt text default '00000000'
);
create table if not exists halolalo (
	halolalo integer primary key,
	hldesc   text default '',
	funcset  integer default 0,
	hlamt    bigint default 0,
	dcf      text default '00000000',
	hlattrib text default '00000000',
	used     text default '0'
);
create table if not exists euro (
	halo0 integer default 0,
	halo1 integer default 0
);

-- old item discounts
create table if not exists disnine (
	disnine      integer primary key,
	disninetype  integer default 0,
	disninedesc  text default '',
	disninevalue bigint default 0
);

-- the other store and POS parameters of scf the forms show
insert into scf (structmember, index, bits, number) values
	('gstScfParam.usShort', 5, null, 0), ('gstScfParam.usShort', 6, null, 0),
	('gstScfParam.usShort', 9, null, 0), ('gstScfParam.usShort', 10, null, 0)
on conflict do nothing;

-- forms of the POS and store settings
insert into menu_storemgnt (id, seq, label, href) values
	('SMPSposTerminalMap', 210, 'i18n:SMPSposTerminalMap', 'formular.html?id=SMPSposTerminalMap1&termnmbr=1'),
	('SMPSsmHeader', 215, 'i18n:SMPSsmHeader', 'formular.html?id=SMPSsmHeader1&smHeader=1'),
	('SMPStmHeader', 216, 'i18n:SMPStmHeader', 'formular.html?id=SMPStmHeader1&tmHeader=1'),
	('SMPSsmTrailer', 217, 'i18n:SMPSsmTrailer', 'formular.html?id=SMPSsmTrailer1&smTrailer=1'),
	('SMPStmTrailer', 218, 'i18n:SMPStmTrailer', 'formular.html?id=SMPStmTrailer1&tmTrailer=1'),
	('SMPSstubPrinting', 220, 'i18n:SMPSstubPrinting', 'formular.html?id=SMPSstubPrinting1'),
	('SMPSvalidation', 221, 'i18n:SMPSvalidation', 'formular.html?id=SMPSvalidation&validation=1'),
	('SMPSposGroup', 230, 'i18n:SMPSposGroup', 'formular.html?id=SMPSposGroup1&posGroup=1'),
	('SMPSuserDefinedMgrCmds', 240, 'i18n:SMPSuserDefinedMgrCmds', 'formular.html?id=SMPSuserDefinedMgrCmds&umc=65'),
	('SMPSbarCodeTemplates', 250, 'i18n:SMPSbarCodeTemplates', 'formular.html?id=SMPSbarCodeTemplates2&bctempid=1'),
	('SMPSmsrTemplates', 260, 'i18n:SMPSmsrTemplates', 'formular.html?id=SMPSmsrTemplates1&msrtempid=1'),
	('SMPSposMessages', 270, 'i18n:SMPSposMessages', 'formular.html?id=SMPSposMessages'),
	('SMPSuserExit', 271, 'i18n:SMPSuserExit', 'formular.html?id=SMPSuserExit'),
	('SMPSmodularFiscal', 272, 'i18n:SMPSmodularFiscal', 'formular.html?id=SMPSmodularFiscal'),
	('SMPuserExitParam', 273, 'i18n:SMPuserExitParam', 'formular.html?id=SMPuserExitParam'),
	('SMPSpromoBanner', 222, 'i18n:SMPSpromoBanner', 'formular.html?id=SMPSpromoBanner1&promoBanner=1'),
	('SMPSposMacros', 241, 'i18n:SMPSposMacros', 'formular.html?id=SMPSposMacros&macro=1'),
	('SMGSsecurity', 280, 'i18n:SMGSsecurity', 'formular.html?id=SMGSsecurity&specialid=SMPSSaooaop'),
	('SMGSstore2', 281, 'i18n:SMGSstore2', 'formular.html?id=SMGSstore2'),
	('SMGShaloLALO', 312, 'i18n:SMGShaloLALO', 'formular.html?id=SMGShaloLALO'),
	('SMGSselectiveAcc', 290, 'i18n:SMGSselectiveAcc', 'formular.html?id=SMGSselectiveAcc&selaccu=1'),
	('SMGStaxRatesTables', 300, 'i18n:SMGStaxRatesTables', 'formular.html?id=SMGStaxRatesTables&taxid=1'),
	('SMGSrestrictedSales', 310, 'i18n:SMGSrestrictedSales', 'formular.html?id=SMGSrestrictedSales&restrictid=1'),
	('SMGSdataEntrySequence', 311, 'i18n:SMGSdataEntrySequence', 'formular.html?id=SMGSdataEntrySequence1&dataentseq=1'),
	('SMPPitemdisc', 320, 'i18n:SMPPitemdisc', 'formular.html?id=SMPPitemdisc&redirectClass=com.%2B.formular');
insert into formular_storemgnt (id, seq, req_par, input_type, input_value, input_values, show, store) values
	-- the POS terminal map: the special mode and three flags are bits of tcf.yesno and tcf.specialmode
	(':SMPSposTerminalMap1:', 10, 'termnmbr', 'hidden', null, null, 'hidden', 'tcf.termnmbr:key'),
	(':SMPSposTerminalMap1:', 20, 'termdesc', 'text', 'select termdesc from tcf where termnmbr=$termnmbr$', null, '', 'tcf.termdesc'),
	(':SMPSposTerminalMap1:', 30, 'posgrpnmbr', 'text', 'select posgrpnmbr from tcf where termnmbr=$termnmbr$', null, '', 'tcf.posgrpnmbr'),
	(':SMPSposTerminalMap1:', 40, 'offldeptnmbr', 'text', 'select offldeptnmbr from tcf where termnmbr=$termnmbr$', null, '', 'tcf.offldeptnmbr'),
	(':SMPSposTerminalMap1:', 50, 'specialmode', 'SELECT', 'class:com.+.GSCorrection', 'select n, ''i18n:specialmode''||n from generate_series(0, 6) n', '', 'class:com.+.GSCorrection'),
	(':SMPSposTerminalMap1:', 60, 'autoonline', 'checkbox', 'select substring(yesno from 3 for 1) from tcf where termnmbr=$termnmbr$', null, '', 'class:com.+.GSCorrection'),
	(':SMPSposTerminalMap1:', 61, 'variablechange', 'checkbox', 'select substring(yesno from 5 for 1) from tcf where termnmbr=$termnmbr$', null, '', 'class:com.+.GSCorrection'),
	(':SMPSposTerminalMap1:', 62, '24hourmode', 'checkbox', 'select substring(yesno from 7 for 1) from tcf where termnmbr=$termnmbr$', null, '', 'class:com.+.GSCorrection'),
	(':SMPSposTerminalMap1:', 92, 'save', 'submit', 'SMPSposTerminalMapSave.html', null, '', null),
	(':SMPSposTerminalMap1:', 94, 'delete', 'submit', 'SMPSposTerminalMapdelete.html', null, '', null),
	-- stub texts: number1 lines of stubprint, and the validation texts (postext)
	(':SMPSstubPrinting1:', 10, 'number1', 'text', 'select count(*) from stubprint where structuremember=''Basic'' and locale=$locale$', null, '', 'class:com.+.GSCorrection'),
	(':SMPSstubPrinting1:', 21, 'postext_1', 'text', 'select postext from stubprint where structuremember=''Basic'' and locale=$locale$ and seq=1', null, '', 'class:com.+.GSCorrection'),
	(':SMPSstubPrinting1:', 22, 'postext_2', 'text', 'select postext from stubprint where structuremember=''Basic'' and locale=$locale$ and seq=2', null, '', 'class:com.+.GSCorrection'),
	(':SMPSstubPrinting1:', 23, 'postext_3', 'text', 'select postext from stubprint where structuremember=''Basic'' and locale=$locale$ and seq=3', null, '', 'class:com.+.GSCorrection'),
	(':SMPSstubPrinting1:', 24, 'postext_4', 'text', 'select postext from stubprint where structuremember=''Basic'' and locale=$locale$ and seq=4', null, '', 'class:com.+.GSCorrection'),
	(':SMPSstubPrinting1:', 92, 'save', 'submit', 'SMPSstubPrinting1Save.html', null, '', null),
	(':SMPSvalidation:', 10, 'validation', 'SELECT:callSelf', null, 'class:com.+.Newformular', '', null),
	(':SMPSvalidation:', 94, 'delete', 'submit', 'SMPSvalidationdelete.html', null, '', null),
	-- POS groups: description (a new group gets its lines), thousands separator and print flags
	(':SMPSposGroup1:', 10, 'posGroup', 'hidden', null, null, 'hidden', null),
	(':SMPSposGroup1:', 20, 'posGroupDesc', 'text', 'select htbptext from posgrp where htbptype=111 and htbpline=0 and htbpid=$posGroup$ and locale=$locale$', null, '', 'class:com.+.GSCorrection'),
	(':SMPSposGroup1:', 30, 'thousandsep', 'text', 'select htbpnum2 & 255 from posgrp where htbptype=111 and htbpnum1=10 and htbpid=$posGroup$ and locale=$locale$', null, '', 'class:com.+.formular'),
	(':SMPSposGroup1:', 25, 'ueflags', 'hidden', '00000000', null, 'hidden', null),
	(':SMPSposGroup1:', 26, 'ueFlags', 'SELECT:multiple', 'select userflags from posgrp_ue where htbptype=111 and htbpid=$posGroup$ and locale=$locale$ and userarray=1', 'select generate_series(0, 7)', '', 'class:com.+.GSCorrection'),
	(':SMPSposGroup1:', 31, 'charvals', 'hidden', 'select htbpnum2 from posgrp where htbptype=111 and htbpnum1=10 and htbpid=$posGroup$ and locale=$locale$', null, 'hidden', null),
	(':SMPSposGroup1:', 32, 'flagvals', 'hidden', 'select bits(htbpnum2) from posgrp where htbptype=111 and htbpnum1=11 and htbpid=$posGroup$ and locale=$locale$', null, 'hidden', null),
	(':SMPSposGroup1:', 40, 'reprocess', 'checkbox', 'select substring(bits(htbpnum2) from 1 for 1) from posgrp where htbptype=111 and htbpnum1=11 and htbpid=$posGroup$ and locale=$locale$', null, '', 'class:com.+.formular'),
	(':SMPSposGroup1:', 41, 'negativeleft', 'checkbox', 'select substring(bits(htbpnum2) from 2 for 1) from posgrp where htbptype=111 and htbpnum1=11 and htbpid=$posGroup$ and locale=$locale$', null, '', 'class:com.+.formular'),
	(':SMPSposGroup1:', 48, 'printlinedisc', 'checkbox', 'select substring(bits(htbpnum2) from 9 for 1) from posgrp where htbptype=111 and htbpnum1=11 and htbpid=$posGroup$ and locale=$locale$', null, '', 'class:com.+.formular'),
	(':SMPSposGroup1:', 92, 'save', 'submit', 'SMPSposGroupSave.html', null, '', null),
	(':SMPSposGroup1:', 94, 'delete', 'submit', 'SMPSposGroupdelete.html', null, '', null),
	-- barcode templates: the number of characters of each field (SMPSBarcodeRedirect) and the field settings
	(':SMPSbarCodeTemplates1:', 10, 'bctempid', 'hidden', null, null, 'hidden', null),
	(':SMPSbarCodeTemplates1:SMPSbarCodeTemplates2:', 11, 'tempbctempid', 'hidden', null, null, 'hidden', null),
	(':SMPSbarCodeTemplates1:', 20, 'bctempdesc', 'text', 'select bctempdesc from bctemp where bctempid=$bctempid$', null, '', 'bctemp.bctempdesc'),
	(':SMPSbarCodeTemplates1:', 30, 'bctemptype', 'text', 'select bctemptype from bctemp where bctempid=$bctempid$', null, '', 'bctemp.bctemptype'),
	(':SMPSbarCodeTemplates1:', 91, 'next', 'submit', 'formular.html?id=SMPSbarCodeTemplates2', null, '', null),
	(':SMPSbarCodeTemplates2:', 10, 'bctempid', 'hidden', null, null, 'hidden', null),
	(':SMPSbarCodeTemplates2:', 12, 'bctemptype', 'hidden', null, null, 'hidden', null),
	(':SMPSbarCodeTemplates2:', 20, 'bctempnumchar1_1', 'text', 'class:com.+.SMPSBarcodeRedirect', null, '', null),
	(':SMPSbarCodeTemplates2:', 21, 'bctempnumchar1_2', 'text', 'class:com.+.SMPSBarcodeRedirect', null, '', null),
	(':SMPSbarCodeTemplates2:', 94, 'delete', 'submit', 'SMPSbarCodeTemplatesdelete.html', null, '', null),
	-- MSR templates
	(':SMPSmsrTemplates1:', 10, 'msrtempid', 'hidden', null, null, 'hidden', 'msrtemp.msrtempid:key'),
	(':SMPSmsrTemplates1:', 20, 'msrtempdesc', 'text', 'select msrtempdesc from msrtemp where msrtempid=$msrtempid$', null, '', 'msrtemp.msrtempdesc'),
	(':SMPSmsrTemplates1:', 30, 'msrtemptype', 'text', 'select msrtemptype from msrtemp where msrtempid=$msrtempid$', null, '', 'msrtemp.msrtemptype'),
	(':SMPSmsrTemplates1:', 40, 'number', 'text', 'select numoffields from msrtemp where msrtempid=$msrtempid$', null, '', 'class:com.+.GSCorrection'),
	(':SMPSmsrTemplates1:', 92, 'save', 'submit', 'SMPSmsrTemplatesSave.html', null, '', null),
	(':SMPSmsrTemplates1:', 94, 'delete', 'submit', 'SMPSmsrTemplatesdelete.html', null, '', null),
	-- POS message texts (poslit, also poslitue/poslitmf for SMPSuserExit/SMPSmodularFiscal)
	(':SMPSposMessages0:SMPSuserExit0:SMPSmodularFiscal0:', 10, 'poslitsid', 'text', null, null, '', null),
	(':SMPSposMessages:SMPSposMessages1:', 10, 'poslitsid', 'text', null, null, '', 'poslits.poslitsid:key'),
	(':SMPSposMessages:SMPSposMessages1:', 11, 'thislocale', 'hidden', 'select $locale$::text', null, 'hidden', 'poslits.locale:key'),
	(':SMPSposMessages:SMPSposMessages1:', 20, 'poslitstext', 'text', 'select poslitstext from poslits where poslitsid::text=''$poslitsid$'' and locale=$locale$', null, '', 'poslits.poslitstext'),
	(':SMPSposMessages:SMPSposMessages1:', 92, 'save', 'submit', 'SMPSposMessagesSave.html', null, '', null),
	(':SMPSuserExit:SMPSuserExit1:', 10, 'poslitsid', 'text', null, null, '', 'poslitue.poslitsid:key'),
	(':SMPSuserExit:SMPSuserExit1:', 11, 'thislocale', 'hidden', 'select $locale$::text', null, 'hidden', 'poslitue.locale:key'),
	(':SMPSuserExit:SMPSuserExit1:', 20, 'poslitstext', 'text', 'select poslitstext from poslitue where poslitsid::text=''$poslitsid$'' and locale=$locale$', null, '', 'poslitue.poslitstext'),
	(':SMPSuserExit:SMPSuserExit1:', 92, 'save', 'submit', 'SMPSuserExitSave.html', null, '', null),
	(':SMPSmodularFiscal:SMPSmodularFiscal1:', 10, 'poslitsid', 'text', null, null, '', 'poslitmf.poslitsid:key'),
	(':SMPSmodularFiscal:SMPSmodularFiscal1:', 11, 'thislocale', 'hidden', 'select $locale$::text', null, 'hidden', 'poslitmf.locale:key'),
	(':SMPSmodularFiscal:SMPSmodularFiscal1:', 20, 'poslitstext', 'text', 'select poslitstext from poslitmf where poslitsid::text=''$poslitsid$'' and locale=$locale$', null, '', 'poslitmf.poslitstext'),
	(':SMPSmodularFiscal:SMPSmodularFiscal1:', 92, 'save', 'submit', 'SMPSmodularFiscalSave.html', null, '', null),
	(':SMPuserExitParam:', 10, 'ueShort_1', 'text', 'class:com.+.Correction', null, '', null),
	(':SMPuserExitParam:', 11, 'ueShort_2', 'text', 'class:com.+.Correction', null, '', null),
	(':SMPuserExitParam:', 12, 'ueShort_3', 'text', 'class:com.+.Correction', null, '', null),
	(':SMPuserExitParam:', 13, 'ueShort_4', 'text', 'class:com.+.Correction', null, '', null),
	(':SMPSposMessages0:SMPSposMessages:SMPSposMessages1:SMPSuserExit:SMPSuserExit1:SMPSmodularFiscal:SMPSmodularFiscal1:', 90, 'picl', 'submit', 'formular.html?direction=prev', null, '', null),
	(':SMPSposMessages0:SMPSposMessages:SMPSposMessages1:SMPSuserExit:SMPSuserExit1:SMPSmodularFiscal:SMPSmodularFiscal1:', 91, 'picr', 'submit', 'formular.html?direction=next', null, '', null),
	-- security parameters of scf
	(':SMGSsecurity:', 10, 'specialid', 'hidden', null, null, 'hidden', null),
	(':SMGSsecurity:', 20, 'SMPSSaooaop', 'checkbox', 'select substring(bits from 5 for 1) from scf where structmember=''gstScfParam.uchYesNoSet'' and index=10', null, '', 'class:com.+.GSCorrection'),
	(':SMGSsecurity:', 92, 'save', 'submit', 'SMGSsecuritySave.html', null, '', null),
	-- selective accumulators
	(':SMGSstore2:', 10, 'ueShort_1', 'text', 'class:com.+.GSCorrection', null, '', null),
	(':SMGSstore2:', 11, 'ueShort_2', 'text', 'class:com.+.GSCorrection', null, '', null),
	(':SMGSstore2:', 12, 'ueShort_3', 'text', 'class:com.+.GSCorrection', null, '', null),
	(':SMGSstore2:', 13, 'ueShort_4', 'text', 'class:com.+.GSCorrection', null, '', null),
	(':SMGShaloLALO:', 10, 'halolalo', 'SELECT:callSelf', null, 'select h, h||'' ''||coalesce((select hldesc from halolalo where halolalo=h), '''') from (select halolalo h from halolalo where used=''1'' union select nullif(''$halolalo$'', '''')::integer) x where h is not null order by 1', '', 'halolalo.halolalo:key'),
	(':SMGShaloLALO:', 94, 'delete', 'submit', 'SMGShaloLALOdelete.html', null, '', null),
	(':SMGSselectiveAcc:', 10, 'selaccu', 'hidden', null, null, 'hidden', 'itemizer.selaccu:key'),
	(':SMGSselectiveAcc:', 20, 'desc', 'text', 'select selaccudesc from itemizer where selaccu=$selaccu$', null, '', 'class:com.+.GSCorrection'),
	(':SMGSselectiveAcc:', 30, 'seltype_b', 'SELECT', 'select selaccutype from itemizer where selaccu=$selaccu$', 'select n, ''i18n:seltype''||n from generate_series(0, 9) n', '', null),
	(':SMGSselectiveAcc:', 35, 'chartoprint', 'text', 'class:com.+.GSCorrection', null, '', null),
	(':SMGSselectiveAcc:', 40, 'gendesc', 'text', 'select gendesc from itemizer where selaccu=$selaccu$', null, '', null),
	(':SMGSselectiveAcc:', 50, 'linktoaccum', 'text', 'select linktoaccum from itemizer where selaccu=$selaccu$', null, '', null),
	(':SMGSselectiveAcc:', 60, 'taxprtpos_c', 'text', 'select taxprtpos from itemizer where selaccu=$selaccu$', null, '', null),
	-- the columns GSCorrection's update writes besides (tax table, rounding, small currency, print text, data-capture flags)
	(':SMGSselectiveAcc:', 61, 'taxiddef', 'text', 'class:com.+.GSCorrection', null, '', null),
	(':SMGSselectiveAcc:', 62, 'SMPGroundingOnly', 'text', 'select round from itemizer where selaccu=$selaccu$', null, '', null),
	(':SMGSselectiveAcc:', 63, 'smallCurrNew', 'text', 'class:com.+.GSCorrection', null, '', null),
	(':SMGSselectiveAcc:', 64, 'printdesc', 'text', 'select specdescr from itemizer where selaccu=$selaccu$', null, '', null),
	(':SMGSselectiveAcc:', 65, 'dcf', 'SELECT:multiple', 'select dcf from itemizer where selaccu=$selaccu$', 'select generate_series(0, 7)', '', null),
	(':SMGSselectiveAcc:', 92, 'save', 'submit', 'SMGSselectiveAccSave.html', null, '', null),
	(':SMGSselectiveAcc:', 94, 'delete', 'submit', 'SMGSselectiveAccdelete.html', null, '', null),
	-- tax rate tables (saved by storemgnt.SaveAction on SMGStaxRatesTablessave.html)
	(':SMGStaxRatesTables:', 10, 'taxid', 'hidden', null, null, 'hidden', null),
	(':SMGStaxRatesTables:', 20, 'taxdesc', 'text', 'select description from taxtable where taxid=$taxid$', null, '', null),
	(':SMGStaxRatesTables:', 30, 'taxtype_b', 'SELECT', 'select type from taxtable where taxid=$taxid$', 'select id, translation from translations where file=''store.clt.TAX_TYPE,A'' and locale=$locale$ order by id', '', null),
	(':SMGStaxRatesTables:', 40, 'rate', 'text', 'class:com.+.GSCorrection', null, '', null),
	-- the stored type as TaxMappingTool reads it (shows the tax-on-tax amount of type 6), the threshold of type 3, the
	-- breaks of types 1 and 3 (their number, the break the cycle starts at, the increments incr_1..incr_20 below)
	(':SMGStaxRatesTables:', 31, 'taxtypeold', 'hidden', 'select type || '': '' || translation from taxtable, translations where taxid=$taxid$ and file=''store.clt.TAX_TYPE,A'' and locale=$locale$ and id=type', null, 'hidden', null),
	(':SMGStaxRatesTables:', 41, 'threshpercent', 'text', 'class:com.+.GSCorrection', null, '', null),
	(':SMGStaxRatesTables:', 42, 'threshamount', 'text', 'class:com.+.GSCorrection', null, '', null),
	(':SMGStaxRatesTables:', 50, 'amttax', 'text', 'class:com.+.GSCorrection', null, 'class:com.+.TaxMappingTool', null),
	(':SMGStaxRatesTables:', 60, 'number1', 'text', 'select numofbreaks from taxtable where taxid=$taxid$', null, '', null),
	(':SMGStaxRatesTables:', 61, 'incrnumber', 'text', 'select tablecycle from taxtable where taxid=$taxid$', null, '', null),
	(':SMGStaxRatesTables:', 92, 'save', 'submit', 'SMGStaxRatesTablessave.html', null, '', null),
	(':SMGStaxRatesTables:', 94, 'delete', 'submit', 'SMGStaxRatesTablesdelete.html', null, '', null),
	-- Save As of a tax table: a free slot takes the description and is in use
	(':SMGStaxRatesTablesSave:', 10, 'taxid_saveas', 'SELECT', null, 'select taxid, taxid from taxtable where used!=''1'' order by taxid', '', 'taxtable.taxid:key'),
	(':SMGStaxRatesTablesSave:', 11, 'used', 'hidden', '1', null, 'hidden', 'taxtable.used'),
	(':SMGStaxRatesTablesSave:', 20, 'taxdesc', 'text', null, null, '', 'class:com.+.GSCorrection'),
	(':SMGStaxRatesTablesSave:', 92, 'save', 'submit', 'SMGStaxRatesTablesSave.html', null, '', null),
	-- restricted-sales groups (one line a weekday) and data-entry sequences
	(':SMGSrestrictedSales:', 10, 'restrictid', 'hidden', null, null, 'hidden', 'restrict.restrictid:key'),
	(':SMGSrestrictedSales:', 20, 'restrictdesc', 'text', 'select restrictdesc from restrict where restrictid=$restrictid$', null, '', 'restrict.restrictdesc'),
	(':SMGSrestrictedSales:', 25, 'hiddensave', 'hidden', '0', null, 'hidden', null),
	(':SMGSrestrictedSales:', 92, 'save', 'submit', 'SMGSrestrictedSalesSave.html', null, '', null),
	(':SMGSrestrictedSales:', 94, 'delete', 'submit', 'SMGSrestrictedSalesdelete.html', null, '', null),
	(':SMGSdataEntrySequence1:', 10, 'dataentseq', 'hidden', null, null, 'hidden', 'dataent.dataentseq:key'),
	(':SMGSdataEntrySequence1:', 20, 'dedesc', 'text', 'select dedesc from dataent where dataentseq=$dataentseq$', null, '', 'dataent.dedesc'),
	(':SMGSdataEntrySequence1:', 30, 'number', 'text', 'select count(*) from dataent_remain where dataentseq=$dataentseq$', null, '', 'class:com.+.GSCorrection'),
	(':SMGSdataEntrySequence1:', 92, 'save', 'submit', 'SMGSdataEntrySequenceSave.html', null, '', null),
	-- the old item discounts: formular.redirect chooses SMPPitemdisc1 or SMPPitemdisc2 by the type
	(':SMPPitemdisc1:SMPPitemdisc2:', 10, 'disnine', 'SELECT:callSelf', null, 'select disnine, disnine||'' ''||disninedesc from disnine order by disnine', '', 'disnine.disnine:key'),
	(':SMPPitemdisc1:SMPPitemdisc2:', 20, 'disninetype', 'SELECT:callSelf', 'select disninetype from disnine where disnine::text=''$disnine$''', 'select n, ''i18n:disninetype''||n from generate_series(0, 9) n', '', 'disnine.disninetype'),
	(':SMPPitemdisc1:', 30, 'disninevalue', 'text', 'select disninevalue from disnine where disnine::text=''$disnine$''', null, '', 'disnine.disninevalue'),
	(':SMPPitemdisc1:SMPPitemdisc2:', 92, 'save', 'submit', 'SMPPitemdiscSave.html', null, '', null);
-- the other pages of an MSR template, each with buttons to the others (page class SMPSredirect, which shows
-- page 1 instead of 2 for the types 0 and 4, and instead of 4 without a field of type 5): 2 the account types of the
-- first account and the media group of each type, 3 the fields and 4 the account types of the second and third account
-- (also on page 3, whose check of a field of type 5 needs them).
-- GSCorrection stores them in msrtemp_remain: field n is the 6maxNumFields row subid n-1 (field type, track, start,
-- characters in v1..v4); the accounts' types and the types' media groups are accttype and v1 of the 2acctTypes rows 0-2
insert into formular_storemgnt (id, seq, req_par, input_type, input_value, input_values, show, store)
	select ':SMPSmsrTemplates' || p || ':', seq, req_par, input_type, input_value, input_values, show, store
	from generate_series(2, 4) p, (values
		(10, 'msrtempid', 'hidden', null, null, 'hidden', null),
		(11, 'msrtemptype', 'hidden', 'select msrtemptype from msrtemp where msrtempid=$msrtempid$', null, 'hidden', null),
		(92, 'save', 'submit', 'SMPSmsrTemplatesSave.html', null, '', null),
		(94, 'delete', 'submit', 'SMPSmsrTemplatesdelete.html', null, '', null)) f(seq, req_par, input_type, input_value, input_values, show, store)
	union all
	select forms, seq, f, 'SELECT:multiple',
		'select coalesce(max(accttype), ''00000000'') from msrtemp_remain where msrtempid=$msrtempid$ and type=''2acctTypes'' and subid=' || subid,
		'select n, ''i18n:accttype'' || n from generate_series(0, 2) n', '', 'class:com.+.GSCorrection'
	from (values (':SMPSmsrTemplates2:', 20, 'firstaccttype', 0), (':SMPSmsrTemplates3:SMPSmsrTemplates4:', 60, 'secacctype', 1),
		(':SMPSmsrTemplates3:SMPSmsrTemplates4:', 61, 'thirdacctype', 2)) v(forms, seq, f, subid)
	union all
	select ':SMPSmsrTemplates2:', 30 + subid, 'mediagrpiddef_' || chr(97 + subid), 'SELECT',
		'select v1 from msrtemp_remain where msrtempid=$msrtempid$ and type=''2acctTypes'' and subid=' || subid,
		'select 0, ''0'' union select mediagrpid, mediagrpid || '' '' || coalesce(mediagrpdesc, '''') from medgrp order by 1', '', 'class:com.+.GSCorrection'
	from generate_series(0, 2) subid
	union all
	select ':SMPSmsrTemplates2:', 12, 'hiddensave', 'hidden', '1', null, 'hidden', null
	union all
	select ':SMPSmsrTemplates3:', 12, 'number', 'hidden', 'select numoffields from msrtemp where msrtempid=$msrtempid$', null, 'hidden', 'class:com.+.GSCorrection'
	union all
	select ':SMPSmsrTemplates3:', 16 + 4 * n + k, c || '_' || n, 'text',
		'select coalesce(max(v' || (k + 1) || '), 0) from msrtemp_remain where msrtempid=$msrtempid$ and type=''6maxNumFields'' and subid=' || (n - 1), null, '',
		case k when 0 then 'class:com.+.GSCorrection' end
	from generate_series(1, 9) n, (values (0, 'fieldtype'), (1, 'tracknum'), (2, 'msrstartpos'), (3, 'msrnumchar')) v(k, c)
	union all
	select ':SMPSmsrTemplates' || p || ':', 80 + t, 'SMPSmsrTemplates' || t, 'submit', 'formular.html?id=SMPSmsrTemplates' || t || '&redirectClass=com.%2B.SMPSredirect', null, '', null
	from generate_series(1, 4) p, generate_series(1, 4) t where t != p and (t != 4 or p = 3);
-- the increments of the breaks of a tax table (SaveAction: incr_n is tableincrement n-1)
insert into formular_storemgnt (id, seq, req_par, input_type, input_value, show)
	select ':SMGStaxRatesTables:', 70 + n, 'incr_' || n, 'text', 'select tableincrement' || (n - 1) || ' from taxtable where taxid=$taxid$', ''
	from generate_series(1, 20) n;
-- the seven weekday lines of a restricted-sales group: line d is the row subid d of restrict_remain, which the
-- generic save writes as the record of the view restrict_remain_<d> (a new row gets its subid), keyed by restrictid_<d>
do $$ begin
	for d in 1..7 loop
		execute format('create view restrict_remain_%s as select * from restrict_remain where subid = %s', d, d);
		execute format('alter view restrict_remain_%s alter column subid set default %s', d, d);
	end loop;
end $$;
insert into formular_storemgnt (id, seq, req_par, input_type, input_value, show, store)
	select ':SMGSrestrictedSales:', 30 + 6 * d + f, c || '_' || d, case f when 0 then 'checkbox' else 'text' end,
		'select ' || case f when 0 then 'substring(max(restrictbits) from 1 for 1)' else 'coalesce(max(' || c || '), 0)' end
			|| ' from restrict_remain where restrictid=$restrictid$ and subid=' || d, '',
		'restrict_remain_' || d || '.' || case f when 0 then 'restrictbits' else c end
	from generate_series(1, 7) d, (values (0, 'restricted'), (1, 'funcsetovr'), (2, 'beginhour'), (3, 'beginminute'), (4, 'endhour'), (5, 'endminute')) v(f, c)
	union all
	select ':SMGSrestrictedSales:', 29 + 6 * d, 'restrictid_' || d, 'hidden', 'select $restrictid$::text', 'hidden', 'restrict_remain_' || d || '.restrictid:key'
	from generate_series(1, 7) d;
-- the restricted box of a day posts the bits the POS reads (the first set)
update formular_storemgnt set input_values='select ''10000000''' where id=':SMGSrestrictedSales:' and req_par like 'restricted\_%';
-- the lines of a data-entry sequence (page 2, by page 1's button; Redirector gives a new line its bounds): line n is
-- the row subid n of dataent_remain, which the number of page 1 adds or removes (GSCorrection) and the generic save
-- updates as the record of the view dataent_remain_<n>, keyed by dataentseq_<n>; a line not in use is not written
do $$ begin
	for n in 1..10 loop
		execute format('create view dataent_remain_%s as select * from dataent_remain where subid = %s', n, n);
		execute format('create rule dataent_remain_%s_insert as on insert to dataent_remain_%s do instead nothing', n, n);
	end loop;
end $$;
insert into formular_storemgnt (id, seq, req_par, input_type, input_value, input_values, show, store)
	select ':SMGSdataEntrySequence2:', seq, req_par, input_type, input_value, null, show, store from (values
		(10, 'dataentseq', 'hidden', null, 'hidden', null),
		(12, 'number', 'hidden', 'class:com.+.Newformular', 'hidden', 'class:com.+.GSCorrection'),
		(81, 'SMGSdataEntrySequence1', 'submit', 'formular.html?id=SMGSdataEntrySequence1', '', null),
		(92, 'save', 'submit', 'SMGSdataEntrySequenceSave.html', '', null)) f(seq, req_par, input_type, input_value, show, store)
	union all
	select ':SMGSdataEntrySequence2:', 20 + 5 * n + k, c || '_' || n, case k when 0 then 'hidden' when 4 then 'SELECT:multiple' else 'text' end,
		case k when 0 then 'select $dataentseq$::text' when 1 then 'select deprompt' when 4 then 'select coalesce(max(deinputopt), ''00000000'')'
			else 'select coalesce(max(' || c || '), 0)' end
			|| case k when 0 then '' else ' from dataent_remain where dataentseq=$dataentseq$ and subid=' || n end, case k when 4 then 'select generate_series(0, 7)' end,
		case k when 0 then 'hidden' else 'select count(*) >= ' || n || ' from dataent_remain where dataentseq=$dataentseq$' end,
		'dataent_remain_' || n || '.' || case k when 0 then 'dataentseq:key' else c end
	from generate_series(1, 10) n, (values (0, 'dataentseq'), (1, 'deprompt'), (2, 'delower'), (3, 'deupper'), (4, 'deinputopt')) v(k, c)
	union all
	select ':SMGSdataEntrySequence1:', 82, 'SMGSdataEntrySequence2', 'submit', 'formular.html?id=SMGSdataEntrySequence2', null, '', null
	union all
	select ':SMGSdataEntrySequence1:SMGSdataEntrySequence2:', 94, 'delete', 'submit', 'SMGSdataEntrySequencedelete.html', null, '', null;
-- the user-exit values of a POS group (posgrp_ue, one row per array index)
insert into formular_storemgnt (id, seq, req_par, input_type, input_value, show)
	select ':SMPSposGroup1:', 60 + 3 * n + f, c || '_' || n, 'text',
		'select ' || col || ' from posgrp_ue where htbptype=111 and htbpid=$posGroup$ and locale=$locale$ and userarray=''' || n || '''', ''
	from generate_series(1, 4) n, (values (0, 'ueChar', 'userchar'), (1, 'ueShort', 'usershort'), (2, 'ueLong', 'userlong')) v(f, c, col);
-- the receipt headers and trailers (sales and training mode), each a form <form>1 with the key <key>:
-- the header (the list of Newformular; fromRpt from the creation page makes line 0 and the header_ue rows),
-- its number of lines and description, the lines' text, position and bold, and the user-exit values
with h(t, form, key) as (values (101, 'SMPSsmHeader', 'smHeader'), (103, 'SMPStmHeader', 'tmHeader'), (102, 'SMPSsmTrailer', 'smTrailer'), (104, 'SMPStmTrailer', 'tmTrailer'))
insert into formular_storemgnt (id, seq, req_par, input_type, input_value, input_values, show, store)
	select ':' || form || '1:', seq, req_par, input_type, replace(replace(input_value, '$t$', t::text), '$key', '$' || key), input_values, show,
		case when seq in (20, 30, 40) then 'class:com.+.GSCorrection' end
	from h,
	lateral (values (10, key, 'SELECT:callSelf', null, 'class:com.+.Newformular', ''),
		(11, 'fromRpt', 'hidden', null, null, 'hidden'),
		(20, 'number1', 'text', 'select count(*) from header where htbptype=$t$ and htbpline!=0 and htbpid=$key$ and locale=$locale$', null, ''),
		(30, key || 'Desc', 'text', 'select htbptext from header where htbptype=$t$ and htbpline=0 and htbpid=$key$ and locale=$locale$', null, ''),
		(40, 'ueFlags', 'SELECT:multiple', 'class:com.+.Newformular', 'select generate_series(0, 7)', ''),
		(92, 'save', 'submit', form || '1Save.html', null, ''),
		(94, 'delete', 'submit', form || 'delete.html', null, '')) f(seq, req_par, input_type, input_value, input_values, show)
	union all
	select ':' || form || '1:', 20 + 3 * n + f, c || '_' || n, 'text',
		'select ' || case f when 0 then col else 'coalesce(max(' || col || '), 0)' end || ' from header where htbptype=' || t || ' and htbpline=' || n
			|| ' and htbpid=$' || key || '$ and locale=$locale$', null, '', 'class:com.+.GSCorrection'
	from h,
		generate_series(1, 3) n, (values (0, 'postext', 'htbptext'), (1, 'position', 'htbpnum1'), (2, 'bold', 'htbpnum2')) v(f, c, col)
	union all
	select ':' || form || '1:', 41 + 3 * n + f, c || '_' || n, 'text',
		'select coalesce(max(' || col || '), 0) from header_ue where htbptype=' || t || ' and htbpid=$' || key || '$ and locale=$locale$ and userarray=' || n, null, '', null
	from h,
		generate_series(1, 4) n, (values (0, 'ueChar', 'userchar'), (1, 'ueShort', 'usershort'), (2, 'ueLong', 'userlong')) v(f, c, col);
-- the texts of the tax types and barcode field types (18 the identifier field "#")
insert into translations (file, locale, id, translation)
	select 'store.clt.TAX_TYPE,A', 'en_US', n, case n when 6 then 'Tax on tax' else 'Tax type ' || n end from generate_series(1, 6) n
	union all
	select 'store.clt.FIELD_TYPES,A', 'en_US', n, case n when 18 then '#' else 'Field type ' || n end from generate_series(1, 18) n
on conflict do nothing;

-- promotion banners (pban line 0: description, spaces before and lines after; the _ue values): GSCorrection
-- stores them with number1; the save goes through SMPSredirect (SMPPvalidsave.html, renamed SMPPvalidSave.html)
insert into formular_storemgnt (id, seq, req_par, input_type, input_value, input_values, show, store) values
	(':SMPSpromoBanner1:', 10, 'promoBanner', 'SELECT:callSelf', null, 'class:com.+.Newformular', '', null),
	(':SMPSpromoBanner1:', 20, 'number1', 'text', 'class:com.+.Newformular', null, '', 'class:com.+.GSCorrection'),
	(':SMPSpromoBanner1:', 30, 'promoPrintingDesc', 'text', 'select htbptext from pban where htbptype=105 and htbpline=0 and htbpid=$promoBanner$ and locale=$locale$', null, '', null),
	(':SMPSpromoBanner1:', 31, 'nosbtba', 'text', 'select coalesce(max(htbpnum1), 0) from pban where htbptype=105 and htbpline=0 and htbpid=$promoBanner$ and locale=$locale$', null, '', null),
	(':SMPSpromoBanner1:', 32, 'nombm', 'text', 'select coalesce(max(htbpnum2), 0) from pban where htbptype=105 and htbpline=0 and htbpid=$promoBanner$ and locale=$locale$', null, '', null),
	(':SMPSpromoBanner1:', 35, 'ueflags', 'hidden', 'select coalesce(max(userflags), ''00000000'') from pban_ue where htbptype=105 and htbpid=$promoBanner$ and locale=$locale$ and userarray=''1''', null, 'hidden', null),
	(':SMPSpromoBanner1:', 36, 'ueFlags', 'SELECT:multiple', 'select userflags from pban_ue where htbptype=105 and htbpid=$promoBanner$ and locale=$locale$ and userarray=1', 'select generate_series(0, 7)', '', 'class:com.+.GSCorrection'),
	(':SMPSpromoBanner1:', 92, 'save', 'submit', 'SMPPvalidsave.html?redirectClass=com.%2B.SMPSredirect', null, '', null),
	(':SMPSpromoBanner1:', 94, 'delete', 'submit', 'SMPSpromoBannerdelete.html', null, '', null);
insert into formular_storemgnt (id, seq, req_par, input_type, input_value, show)
	select ':SMPSpromoBanner1:', 40 + 3 * n + f, c || '_' || n, case f when 2 then 'checkbox' else 'text' end,
		'select ' || case f when 0 then col else 'coalesce(max(' || col || '), 0)' end || ' from pban where htbptype=105 and htbpline=' || n
			|| ' and htbpid=$promoBanner$ and locale=$locale$', ''
	from generate_series(1, 3) n, (values (0, 'postext', 'htbptext'), (1, 'position', 'htbpnum1'), (2, 'bold', 'htbpnum2')) v(f, c, col);
insert into formular_storemgnt (id, seq, req_par, input_type, input_value, show)
	select ':SMPSpromoBanner1:', 60 + 3 * n + f, c || '_' || n, 'text',
		'select coalesce(max(' || col || '), 0) from pban_ue where htbptype=105 and htbpid=$promoBanner$ and locale=$locale$ and userarray=''' || n || '''', ''
	from generate_series(1, 4) n, (values (0, 'ueChar', 'userchar'), (1, 'ueShort', 'usershort'), (2, 'ueLong', 'userlong')) v(f, c, col);

-- POS macros (command rows id 1..4 by language): name and number; the steps commandnmbr21..24 offer the
-- commands (Newformular), are checked for gaps and are the macro's case_num, auth_level, dcfnum and cmd_attrib
-- (DeleteAction refuses to delete a command a step names)
insert into formular_storemgnt (id, seq, req_par, input_type, input_value, input_values, show, store) values
	(':SMPSposMacros:', 10, 'macro', 'hidden', null, null, 'hidden', 'command.id:key'),
	(':SMPSposMacros:', 11, 'locale_c', 'hidden', 'select $locale$::text', null, 'hidden', 'command.locale:key'),
	(':SMPSposMacros:', 20, 'commandtext', 'text', 'select commandtext from command where id=$macro$ and locale=$locale$', null, '', 'command.commandtext'),
	(':SMPSposMacros:', 30, 'commandnmbr', 'text', 'select commandnmbr from command where id=$macro$ and locale=$locale$', null, '', 'command.commandnmbr'),
	(':SMPSposMacros:', 41, 'commandnmbr21', 'SELECT', 'select case_num from command where id=$macro$ and locale=$locale$', 'class:com.+.Newformular', '', 'command.case_num'),
	(':SMPSposMacros:', 42, 'commandnmbr22', 'SELECT', 'select auth_level from command where id=$macro$ and locale=$locale$', 'class:com.+.Newformular', '', 'command.auth_level'),
	(':SMPSposMacros:', 43, 'commandnmbr23', 'SELECT', 'select dcfnum from command where id=$macro$ and locale=$locale$', 'class:com.+.Newformular', '', 'command.dcfnum'),
	(':SMPSposMacros:', 44, 'commandnmbr24', 'SELECT', 'select cmd_attrib from command where id=$macro$ and locale=$locale$', 'class:com.+.Newformular', '', 'command.cmd_attrib'),
	(':SMPSposMacros:', 92, 'save', 'submit', 'SMPSposMacrosSave.html', null, '', null),
	(':SMPSposMacros:', 94, 'delete', 'submit', 'SMPSposMacrosdelete.html', null, '', null);

-- barcode template fields (GSCorrection stores the lines with number); the save goes through
-- SMPSredirect (SMPPbarcodesave.html, renamed SMPPbarcodeSave.html) and the template checks
update formular_storemgnt set store='bctemp.bctempid:key' where id=':SMPSbarCodeTemplates2:' and req_par='bctempid';
update formular_storemgnt set store='bctemp.bctemptype' where id=':SMPSbarCodeTemplates2:' and req_par='bctemptype';
insert into formular_storemgnt (id, seq, req_par, input_type, input_value, input_values, show, store) values
	(':SMPSbarCodeTemplates2:', 13, 'bctempdesc', 'hidden', 'select bctempdesc from bctemp where bctempid=$bctempid$', null, 'hidden', 'bctemp.bctempdesc'),
	(':SMPSbarCodeTemplates2:', 15, 'number', 'text', 'class:com.+.Newformular', null, '', 'class:com.+.GSCorrection'),
	(':SMPSbarCodeTemplates2:', 92, 'save', 'submit', 'SMPPbarcodesave.html?redirectClass=com.%2B.SMPSredirect', null, '', null);
insert into formular_storemgnt (id, seq, req_par, input_type, input_value, input_values, show)
	select ':SMPSbarCodeTemplates2:', 30 + 3 * n + f, c || '_' || n, case f when 0 then 'SELECT' else 'text' end,
		'select ' || c || ' from bctemp_remain where bctempid=$bctempid$ and subid=' || n,
		case f when 0 then 'class:com.+.SMPSBarcodeRedirect' end, case f when 2 then 'class:com.+.SMPSBarcodeRedirect' else '' end
	from generate_series(1, 8) n, (values (0, 'bctempfieldtype'), (1, 'bctempstartpos'), (2, 'bctempnumchar')) v(f, c);
-- the checks of the field positions and lengths answer on page SMPSbarCodeTemplates2_1: the same fields
update formular_storemgnt set id=replace(id, ':SMPSbarCodeTemplates2:', ':SMPSbarCodeTemplates2:SMPSbarCodeTemplates2_1:') where id like '%:SMPSbarCodeTemplates2:%';

-- the creation pages (C...) of the POS and store settings: the page a list shows while it has no entry
-- (Redirector, SMPSredirect, SMGSredirect, DeleteAction); its link opens the form for a new entry with
-- fromRpt=1, which skips that check and lets the save create the entry
insert into menu_storemgnt (id, seq, label, href, query, common_format)
	select id, null, 'i18n:' || id, null, 'select ''i18n:newEntry'' as newentry', '4 formular.html?' || link || '&fromRpt=1' from (values
	('CSMPSsmHeader', 'id=SMPSsmHeader1&smHeader=1'),
	('CSMPStmHeader', 'id=SMPStmHeader1&tmHeader=1'),
	('CSMPSsmTrailer', 'id=SMPSsmTrailer1&smTrailer=1'),
	('CSMPStmTrailer', 'id=SMPStmTrailer1&tmTrailer=1'),
	('CSMPSpromoBanner', 'id=SMPSpromoBanner1&promoBanner=1'),
	('CSMPSposGroup', 'id=SMPSposGroup1&posGroup=1'),
	('CSMPSvalidation', 'id=SMPSvalidation&validation=1'),
	('CSMPPpostermmap', 'id=SMPSposTerminalMap1&termnmbr=1'),
	('CSMPSmsrTemplates', 'id=SMPSmsrTemplates1&msrtempid=1'),
	('CSMPPbarcode', 'id=SMPSbarCodeTemplates1&bctempid=1&tempbctempid=1'),
	('CSMPSposMac', 'id=SMPSposMacros&macro=1'),
	('CSMPSposPrn', 'id=SMPSposPrintCmds&ppc=4'),
	('CSMPSposTMC', 'id=SMPSposTermModeCmds&ptm=22'),
	('CSMPSuserDefCmd', 'id=SMPSuserDefinedMgrCmds&umc=65'),
	('CSMPSsalesAssCmd', 'id=SMPSsalesAssistantCmds&sac=17'),
	('CSMPSposMntCmd', 'id=SMPSposMaintenanceCmds&misc=12'),
	('CSMGSselectiveAcc', 'id=SMGSselectiveAcc&selaccu=1'),
	('CSMGShaloLALO', 'id=SMGShaloLALO&halolalo=1'),
	('CSMGSrestrictedSales', 'id=SMGSrestrictedSales&restrictid=1'),
	('CSMGSdataEntrySequence', 'id=SMGSdataEntrySequence1&dataentseq=1'),
	('CSMGStaxtable', 'id=SMGStaxRatesTables&taxid=1')) v(id, link);
-- the forms whose save hooks read fromRpt carry it (input_value null: the request's value)
insert into formular_storemgnt (id, seq, req_par, input_type, input_value, input_values, show, store) values
	-- a validation text: its description (line 0, type 4) and lines (type 3), stored by GSCorrection
	(':SMPSvalidation:', 11, 'fromRpt', 'hidden', null, null, 'hidden', null),
	(':SMPSvalidation:', 20, 'validationdesc', 'text', 'select postext from postext where type=4 and seq=0 and id::text=''$validation$'' and locale=$locale$', null, '', 'class:com.+.GSCorrection'),
	(':SMPSvalidation:', 30, 'number1', 'text', 'class:com.+.Newformular', null, '', 'class:com.+.GSCorrection'),
	(':SMPSvalidation:', 92, 'save', 'submit', 'SMPSvalidationSave.html', null, '', null),
	-- a saved entry is in use (the lists count used!='0')
	(':SMGSselectiveAcc:', 11, 'used', 'hidden', '1', null, 'hidden', 'itemizer.used'),
	(':SMGSrestrictedSales:', 11, 'used', 'hidden', '1', null, 'hidden', 'restrict.used'),
	(':SMGSdataEntrySequence1:', 11, 'used', 'hidden', '1', null, 'hidden', 'dataent.used'),
	(':SMPSmsrTemplates1:', 11, 'used', 'hidden', '1', null, 'hidden', 'msrtemp.used'),
	(':SMPSposTerminalMap1:', 11, 'used', 'hidden', '1', null, 'hidden', 'tcf.used'),
	(':SMPSbarCodeTemplates2:SMPSbarCodeTemplates2_1:', 14, 'used', 'hidden', '1', null, 'hidden', 'bctemp.used'),
	(':SMGShaloLALO:', 11, 'used', 'hidden', '1', null, 'hidden', 'halolalo.used'),
	-- a HALO/LALO limit: its description, function set and amount (generic save)
	(':SMGShaloLALO:', 20, 'hldesc', 'text', 'select hldesc from halolalo where halolalo::text=''$halolalo$''', null, '', 'halolalo.hldesc'),
	(':SMGShaloLALO:', 30, 'funcset', 'text', 'select coalesce(max(funcset), 0) from halolalo where halolalo::text=''$halolalo$''', null, '', 'halolalo.funcset'),
	(':SMGShaloLALO:', 40, 'hlamt', 'text', 'select coalesce(max(hlamt), 0) from halolalo where halolalo::text=''$halolalo$''', null, '', 'halolalo.hlamt'),
	(':SMGShaloLALO:', 92, 'save', 'submit', 'SMGShaloLALOSave.html', null, '', null);
-- the lines: number1 rewrites them all from the request (bold_n present: bold)
insert into formular_storemgnt (id, seq, req_par, input_type, input_value, input_values, show, store)
	select ':SMPSvalidation:', 40 + 3 * n + f, c || '_' || n, case f when 2 then 'checkbox' else 'text' end,
		case f when 0 then 'class:com.+.Newformular' else 'select coalesce(max(' || c || '), 0) from postext where type=3 and seq=' || n
			|| ' and id::text=''$validation$'' and locale=$locale$' end, null, '', null
	from generate_series(1, 3) n, (values (0, 'validationtext'), (1, 'position'), (2, 'bold')) v(f, c);
-- fixed slots the forms change in place (DeleteAction resets them): the POS terminals and the tax rate tables
-- (SaveAction updates the row of taxid and sets used='1')
insert into tcf (termnmbr) select generate_series(1, 99) on conflict do nothing;
insert into taxtable (taxid) select generate_series(1, 8) on conflict do nothing;
-- the user-defined manager commands (case_num 65..80, DeleteAction resets them)
insert into command (id, case_num, locale) select n, n, 'en_US' from generate_series(65, 80) n on conflict do nothing;
-- the old item discounts (commonpt's DeleteAction resets one to 'UNDEFINED', type 0)
insert into disnine (disnine, disninedesc) select generate_series(1, 9), 'UNDEFINED' on conflict do nothing;

-- the POS command families (keys ppc, ptm, sac, misc, umc: the command's case_num, Redirector/SMPSredirect/
-- DeleteAction filters): fixed slots of each family's case_nums at id 100+case_num (the user-defined ones at 65..80), above the macros (id 1..4)
-- and every id filter (>=4..>=7); a form reads its fields through Newformular, saves the slot by id and
-- language, and steps prev/next through SMPSredirect (maintenance in its page order)
insert into command (id, case_num, locale) select 100 + n, n, 'en_US'
	from unnest(array[4, 5, 6, 7, 8, 9, 10, 13, 14, 16, 45, 22, 23, 26, 27, 33, 34, 46, 51, 17, 18, 19, 12, 15, 20, 21, 24, 25, 32, 43, 44, 47, 48, 49, 50]) n
on conflict do nothing;
insert into menu_storemgnt (id, seq, label, href) values
	('SMPSposPrintCmds', 242, 'i18n:SMPSposPrintCmds', 'formular.html?id=SMPSposPrintCmds&ppc=4'),
	('SMPSposTermModeCmds', 243, 'i18n:SMPSposTermModeCmds', 'formular.html?id=SMPSposTermModeCmds&ptm=22'),
	('SMPSsalesAssistantCmds', 244, 'i18n:SMPSsalesAssistantCmds', 'formular.html?id=SMPSsalesAssistantCmds&sac=17'),
	('SMPSposMaintenanceCmds', 245, 'i18n:SMPSposMaintenanceCmds', 'formular.html?id=SMPSposMaintenanceCmds&misc=15');
insert into formular_storemgnt (id, seq, req_par, input_type, input_value, show, store)
	select ':' || f || ':', seq, coalesce(par, k), typ,
		replace(replace(replace(val, '{k}', k), ' and {c}', cond), '{f}', f), shw, st
	from (values ('SMPSposPrintCmds', 'ppc', ' and id>=5'), ('SMPSposTermModeCmds', 'ptm', ' and id>=7'),
		('SMPSsalesAssistantCmds', 'sac', ''), ('SMPSposMaintenanceCmds', 'misc', ' and id>=6'), ('SMPSuserDefinedMgrCmds', 'umc', '')) v(f, k, cond),
	(values (10, null, 'hidden', null, 'hidden', null),
		(11, 'id_c', 'hidden', 'select max(id) from command where case_num=${k}$ and {c} and locale=$locale$', 'hidden', 'command.id:key'),
		(12, 'locale_c', 'hidden', 'select $locale$::text', 'hidden', 'command.locale:key'),
		(13, 'used', 'hidden', '1', 'hidden', 'command.used'),
		(20, 'commandtext', 'text', 'class:com.+.Newformular', '', 'command.commandtext'),
		(30, 'commandnmbr', 'text', 'class:com.+.Newformular', '', 'command.commandnmbr'),
		(35, 'funcset0', 'text', 'class:com.+.Newformular', '', 'command.auth_level'),
		(40, 'dcf', 'text', 'class:com.+.Newformular', '', 'command.dcf'),
		(45, 'fkey', 'text', 'class:com.+.Newformular', '', 'command.cmd_attrib'),
		(90, 'picl', 'submit', 'formular.html?direction=prev&redirectClass=com.%2B.SMPSredirect', '', null),
		(91, 'picr', 'submit', 'formular.html?direction=next&redirectClass=com.%2B.SMPSredirect', '', null),
		(92, 'save', 'submit', '{f}Save.html', '', null),
		(94, 'delete', 'submit', '{f}delete.html', '', null)) r(seq, par, typ, val, shw, st);
-- barcode templates are fixed slots too (DeleteAction resets bctemp and bctemp_remain, the save only
-- updates them): templates 1-99 and their field lines 1-8, which GSCorrection updates
insert into bctemp (bctempid) select generate_series(1, 99) on conflict do nothing;
insert into bctemp_remain (bctempid, subid) select b, s from generate_series(1, 99) b, generate_series(1, 8) s on conflict do nothing;

-- every entry of a list: prev and next step through the entries in use (SMPSredirect, SMGSredirect: the key
-- parameter and direction), and saveas opens the form <form>SaveAs (the names Newformular gives the free numbers of
-- headers, banners, validation texts and POS groups; SMGStaxRatesTablesSave for tax tables), which offers the free
-- numbers and opens the form for the one chosen with fromRpt=1 (a new entry)
insert into formular_storemgnt (id, seq, req_par, input_type, input_value, show)
	select ':' || form || ':', seq, b, 'submit', replace(replace(target, '{class}', cls), '{saveas}', saveas), ''
	from (values ('SMPSposTerminalMap1', 'SMPSredirect', 'SMPSposTerminalMap1SaveAs'), ('SMPSsmHeader1', 'SMPSredirect', 'SMPSsmHeader1SaveAs'),
		('SMPStmHeader1', 'SMPSredirect', 'SMPStmHeader1SaveAs'), ('SMPSsmTrailer1', 'SMPSredirect', 'SMPSsmTrailer1SaveAs'),
		('SMPStmTrailer1', 'SMPSredirect', 'SMPStmTrailer1SaveAs'), ('SMPSpromoBanner1', 'SMPSredirect', 'SMPSpromoBanner1SaveAs'),
		('SMPSvalidation', 'SMPSredirect', 'SMPSvalidationSaveAs'), ('SMPSposGroup1', 'SMPSredirect', 'SMPSposGroupSaveAs'),
		('SMPSbarCodeTemplates1', 'SMPSredirect', 'SMPSbarCodeTemplates1SaveAs'), ('SMPSmsrTemplates1', 'SMPSredirect', 'SMPSmsrTemplates1SaveAs'),
		('SMGSselectiveAcc', 'SMGSredirect', 'SMGSselectiveAccSaveAs'), ('SMGStaxRatesTables', 'SMGSredirect', 'SMGStaxRatesTablesSave'),
		('SMGSrestrictedSales', 'SMGSredirect', 'SMGSrestrictedSalesSaveAs'), ('SMGSdataEntrySequence1', 'SMGSredirect', 'SMGSdataEntrySequence1SaveAs'),
		('SMGShaloLALO', 'SMGSredirect', 'SMGShaloLALOSaveAs')) f(form, cls, saveas),
	(values (95, 'picl', 'formular.html?direction=prev&redirectClass=com.%2B.{class}'), (96, 'picr', 'formular.html?direction=next&redirectClass=com.%2B.{class}'),
		(97, 'saveas', 'formular.html?id={saveas}')) b(seq, b, target)
	union all
	select ':' || form || ':', 97, 'saveas', 'submit', 'formular.html?id=' || form || 'SaveAs', ''
	from unnest(array['SMPSuserDefinedMgrCmds', 'SMPSposPrintCmds', 'SMPSposTermModeCmds', 'SMPSsalesAssistantCmds']) form;
with f(form, saveas, key, free) as (values
	('SMPSposTerminalMap1', 'SMPSposTerminalMap1SaveAs', 'termnmbr', 'select termnmbr, termnmbr from tcf where used!=''1'' order by 1'),
	('SMPSsmHeader1', 'SMPSsmHeader1SaveAs', 'smHeader', 'class:com.+.Newformular'),
	('SMPStmHeader1', 'SMPStmHeader1SaveAs', 'tmHeader', 'class:com.+.Newformular'),
	('SMPSsmTrailer1', 'SMPSsmTrailer1SaveAs', 'smTrailer', 'class:com.+.Newformular'),
	('SMPStmTrailer1', 'SMPStmTrailer1SaveAs', 'tmTrailer', 'class:com.+.Newformular'),
	('SMPSpromoBanner1', 'SMPSpromoBanner1SaveAs', 'promoBanner', 'class:com.+.Newformular'),
	('SMPSvalidation', 'SMPSvalidationSaveAs', 'validation', 'class:com.+.Newformular'),
	('SMPSposGroup1', 'SMPSposGroupSaveAs', 'posGroup', 'class:com.+.Newformular'),
	('SMPSbarCodeTemplates1', 'SMPSbarCodeTemplates1SaveAs', 'bctempid', 'select bctempid, bctempid from bctemp where used!=''1'' order by 1'),
	('SMPSmsrTemplates1', 'SMPSmsrTemplates1SaveAs', 'msrtempid', 'select number, number from seq where number between 1 and 254 and number not in (select msrtempid from msrtemp where used=''1'') order by 1'),
	('SMPSuserDefinedMgrCmds', 'SMPSuserDefinedMgrCmdsSaveAs', 'umc',
		'select case_num, case_num from command where id=case_num and case_num between 65 and 80 and commandnmbr=0 and locale=$locale$ order by 1'),
	('SMPSposPrintCmds', 'SMPSposPrintCmdsSaveAs', 'ppc',
		'select case_num, case_num from command where id=100+case_num and case_num in (4, 5, 6, 7, 8, 9, 10, 13, 14, 16, 45) and commandnmbr=0 and locale=$locale$ order by 1'),
	('SMPSposTermModeCmds', 'SMPSposTermModeCmdsSaveAs', 'ptm',
		'select case_num, case_num from command where id=100+case_num and case_num in (22, 23, 26, 27, 33, 34, 46, 51) and commandnmbr=0 and locale=$locale$ order by 1'),
	('SMPSsalesAssistantCmds', 'SMPSsalesAssistantCmdsSaveAs', 'sac',
		'select case_num, case_num from command where id=100+case_num and case_num in (17, 18, 19) and commandnmbr=0 and locale=$locale$ order by 1'),
	('SMGSselectiveAcc', 'SMGSselectiveAccSaveAs', 'selaccu', 'select number, number from seq where number between 1 and 254 and number not in (select selaccu from itemizer where used=''1'') order by 1'),
	('SMGSrestrictedSales', 'SMGSrestrictedSalesSaveAs', 'restrictid', 'select number, number from seq where number between 1 and 254 and number not in (select restrictid from restrict where used=''1'') order by 1'),
	('SMGSdataEntrySequence1', 'SMGSdataEntrySequence1SaveAs', 'dataentseq', 'select number, number from seq where number between 1 and 254 and number not in (select dataentseq from dataent where used=''1'') order by 1'),
	('SMGShaloLALO', 'SMGShaloLALOSaveAs', 'halolalo', 'select number, number from seq where number between 1 and 254 and number not in (select halolalo from halolalo where used=''1'') order by 1'))
insert into formular_storemgnt (id, seq, req_par, input_type, input_value, input_values, show)
	select ':' || saveas || ':', 10, key, 'SELECT', null, free, '' from f
	union all
	select ':' || saveas || ':', 92, 'new', 'submit', 'formular.html?id=' || form || '&fromRpt=1', null, '' from f;

-- storemgnt: discounts, coupons, shelf labels and keyboard layouts, remote commands, data
-- export/import. Tables that master data also uses (plu, sku, dept, media, tcf) are created
-- here only when missing, with the columns these jobs read (scf: the storemgnt validator reads it).

-- discount item qualifiers: header and sequence lines
create table if not exists disc_iq (
	itemqualifier_id varchar(20) primary key,
	description      text default ''
);
create table if not exists disc_iqd (
	itemqualifier_id varchar(20) not null,
	sequencenumber   integer not null,
	typecode         text default 'plu',
	description      text default '',
	beginnumber      text default '0',
	endnumber        text default '0',
	userf1 integer default 0, userf2 integer default 0, userf3 integer default 0,
	userf4 integer default 0, userf5 integer default 0, userf6 integer default 0,
	family           text default '00000000000000000000000000000000',
	primary key (itemqualifier_id, sequencenumber)
);
-- discount rules: header, and the lines of quantity, combi, line and total rules
create table if not exists disc_rul (
	ruleidentifier_id varchar(20) not null,
	ruletypecode_id   integer not null,
	description       text default '',
	userf1 integer default 0, userf2 integer default 0, userf3 integer default 0,
	userf4 integer default 0, userf5 integer default 0, userf6 integer default 0,
	resf1 integer default 0, resf2 integer default 0, resf3 integer default 0,
	primary key (ruletypecode_id, ruleidentifier_id)
);
create table if not exists disc_rulqd (
	sequencenumber      integer not null,
	ruleidentifier_id   varchar(20) not null,
	ruletypecode_id     integer not null,
	typecode            text default '%',
	qty                 bigint default 0,
	discvalue           bigint default 0,
	pos_print_message   text default '',
	pos_display_message text default '',
	userf1 integer default 0, userf2 integer default 0, userf3 integer default 0,
	userf4 integer default 0, userf5 integer default 0, userf6 integer default 0,
	resf1 integer default 0, resf2 integer default 0, resf3 integer default 0
);
create table disc_rulcd (
	sequencenumber      integer not null,
	ruleidentifier_id   varchar(20) not null,
	ruletypecode_id     integer not null,
	typecode            text default '%',
	itemqualifier_id    varchar(20) default '',
	qty                 bigint default 0,
	discvalue           bigint default 0,
	giftarticle         boolean default false,
	poolarticle         boolean default false,
	multi               boolean default false,
	printlayout_id      varchar(20) default '',
	qtyofreward         bigint default 0,
	rewarditem_id       text default '0',
	pos_print_message   text default '',
	pos_display_message text default '',
	userf1 integer default 0, userf2 integer default 0, userf3 integer default 0,
	userf4 integer default 0, userf5 integer default 0, userf6 integer default 0,
	qualifamount        bigint default 0,
	resf1 integer default 0, resf2 integer default 0
);
create table disc_rulld (
	sequencenumber      integer not null,
	ruleidentifier_id   varchar(20) not null,
	ruletypecode_id     integer not null,
	typecode            text default '%',
	discvalue           bigint default 0,
	threshold           bigint default 0,
	printlayout_id      varchar(20) default '',
	qtyofreward         bigint default 0,
	rewarditem_id       text default '0',
	pos_print_message   text default '',
	pos_display_message text default '',
	userf1 integer default 0, userf2 integer default 0, userf3 integer default 0,
	userf4 integer default 0, userf5 integer default 0, userf6 integer default 0,
	resf1 integer default 0, resf2 integer default 0, resf3 integer default 0
);
-- (commonpt's discount wizard makes disc_iq, disc_iqd, disc_rul, disc_rulqd, disc_lin, disc_pro and disc_gq with
-- fewer columns when it comes first: the columns these jobs use are added)
alter table disc_iqd add column if not exists userf1 integer default 0, add column if not exists userf2 integer default 0,
	add column if not exists userf3 integer default 0, add column if not exists userf4 integer default 0, add column if not exists userf5 integer default 0,
	add column if not exists userf6 integer default 0, add column if not exists family text default '00000000000000000000000000000000';
alter table disc_rul add column if not exists userf1 integer default 0, add column if not exists userf2 integer default 0,
	add column if not exists userf3 integer default 0, add column if not exists userf4 integer default 0, add column if not exists userf5 integer default 0,
	add column if not exists userf6 integer default 0, add column if not exists resf1 integer default 0, add column if not exists resf2 integer default 0,
	add column if not exists resf3 integer default 0;
alter table disc_rulqd add column if not exists userf1 integer default 0, add column if not exists userf2 integer default 0,
	add column if not exists userf3 integer default 0, add column if not exists userf4 integer default 0, add column if not exists userf5 integer default 0,
	add column if not exists userf6 integer default 0, add column if not exists resf1 integer default 0, add column if not exists resf2 integer default 0,
	add column if not exists resf3 integer default 0;
create table disc_rultd (like disc_rulld including defaults);
alter table disc_rultd add column qualifamount bigint default 0;
-- discount links, promotions, group qualifiers, tiers and the form of each rule type code
create table if not exists disc_lin (
	discountlink_id   varchar(20) primary key,
	linkdescription   text default '',
	itemqualifier_id  varchar(20),
	ruletypecode_id   integer,
	ruleidentifier_id varchar(20),
	promotion_id      varchar(20) default '',
	groupqualifier_id varchar(20) default '',
	tier_id           integer,
	total             integer default 0,
	activated         bit(1) default B'1'
);
create table if not exists disc_pro (
	promotion_id      varchar(20) primary key,
	description       text default '',
	promodatetimefrom bigint,
	promodatetimeto   bigint
);
alter table disc_lin add column if not exists activated bit(1) default B'1';
alter table disc_lin alter column activated set default B'1';
alter table disc_pro add column if not exists promodatetimefrom bigint, add column if not exists promodatetimeto bigint;
create table if not exists disc_gq (
	groupqualifier_id varchar(20) primary key,
	typecode          text default '',
	description       text default ''
);
create table tier (
	tier_id     integer primary key,
	description text
);
insert into tier (tier_id) select generate_series(800, 849) union select generate_series(891, 899);
create table rultyp_def (
	ruletypecode_id integer primary key,
	formularid      text not null
);
insert into rultyp_def values (1, 'SMDHandlingRuleLineSimple1'), (2, 'SMDHandlingRuleLineReward1'), (3, 'SMDHandlingRuleLineIssue1'), (4, 'SMDHandlingRuleLineRedeem1'), (5, 'SMDHandlingRuleTotalSimple1'), (6, 'SMDHandlingRuleTotalReward1'), (7, 'SMDHandlingRuleTotalMedia1'), (8, 'SMDHandlingRuleTotalIssue1'), (9, 'SMDHandlingRuleTotalRedeem1'), (10, 'SMDHandlingRuleQuantityLimited1'), (11, 'SMDHandlingRuleQuantityLevel1'), (12, 'SMDHandlingRuleQuantitySimple1'), (13, 'SMDHandlingRuleQuantityPackage1'), (14, 'SMDHandlingRuleQuantityStep1'), (15, 'SMDHandlingRuleQuantityRange1'), (16, 'SMDHandlingRuleCombiMMFix1'), (17, 'SMDHandlingRuleCombiPool1'), (18, 'SMDHandlingRuleCombiMMFixReward1'), (19, 'SMDHandlingRuleCombiPoolReward1'), (20, 'SMDHandlingRuleCombiIssue1'), (21, 'SMDHandlingRuleCombiRedeem1');
create sequence if not exists id_item;
create sequence if not exists id_rule;
create sequence if not exists id_link;
create sequence if not exists id_promo;
create sequence if not exists id_group;
create sequence if not exists sequence_item;
create sequence if not exists sequence_quantity;
create sequence if not exists sequence_combi;

-- coupon and payment print layouts, coupon barcode templates; seq lists the numbers to choose from
create table seq (number integer primary key);
insert into seq select generate_series(0, 999);
create table disc_plm (
	printlayout_id integer primary key,
	description    text default '',
	bctemp_id      integer
);
create table disc_pl (
	printlayout_id integer not null,
	sequencenumber integer not null,
	text           text default '',
	justified      integer default 0,
	bold           char(1) default '0',
	barcode        char(1) default '0',
	userf1 integer default 0, userf2 integer default 0, userf3 integer default 0,
	userf4 integer default 0, userf5 integer default 0, userf6 integer default 0,
	primary key (printlayout_id, sequencenumber)
);
create table disc_bcm (
	bctemp_id      integer primary key,
	bctemp_type    integer not null,
	bctemp_desc    text,
	bctemp_supplno text
);
create table disc_bc (
	bctemp_id       integer not null,
	bctemp_field    integer not null,
	bctempfieldtype integer default 0,
	fieldposition   integer default 0,
	primary key (bctemp_id, bctemp_field)
);

-- shelf labels: the items, the print batches and their lines, the label columns, the barcode types
create table if not exists plu (plunmbr text primary key);
alter table plu add column if not exists pludesc text, add column if not exists deptnmbr integer,
	add column if not exists price1 bigint default 0, add column if not exists shelftime integer default 0,
	add column if not exists pluflags text default '00000000000000000000000000000000';
create table if not exists sku (skunmbr text primary key);
alter table sku add column if not exists plunmbr text;
create table if not exists dept (deptnmbr integer not null, level integer not null default 0, primary key (deptnmbr, level));
alter table dept add column if not exists deptdesc text;
create table if not exists scf (structmember text not null, index integer not null, number bigint, primary key (structmember, index));
alter table scf add column if not exists bits text;
alter table media add column if not exists currsym text default '$';
create table shelflabel (
	skunmbr      text primary key,
	plunmbr      text,
	description  text,
	bctype       text default '10',
	lformat      integer default 1,
	nmbrofcopies integer default 1
);
create table shelfbatch (
	plunmbr      text,
	skunmbr      text,
	description  text,
	deptnmbr     integer,
	deptdesc     text,
	bctype       text,
	price        integer,
	filename     text not null,
	creationtime bigint
);
create table batches (
	filename      text primary key,
	creationtime  bigint,
	nmbrofentries integer default 0,
	description   text,
	status        char(1) default '0',
	lastmodified  bigint
);
create table shelves_cols (
	seq    integer primary key,
	name   text,
	status char(1) default '0'
);
insert into shelves_cols values (1, 'plunmbr', '1'), (2, 'skunmbr', '1'), (3, 'description', '1'), (4, 'deptdesc', '0'), (5, 'price', '1'),
	(6, 'bctype', '0'), (7, 'nmbrofcopies', '0');
create table barcode_types (
	bctype  text primary key,
	p4value text,
	p5value text
);
insert into barcode_types values ('10', 'EAN13', '2'), ('11', 'EAN8', '2'), ('12', 'UPCA', '2');

-- the numeric columns of the report filters (BASE.getDataTypeCond leaves their numbers unquoted)
insert into datatypes_storemgnt (colnames, datatype) values (':promodatetimefrom:promodatetimeto:', 'integer');
-- the number fields of the forms (their columns are numbers): a value that is none comes back as the field's error
insert into datatypes_storemgnt (colnames, datatype) values
	(':empnmbr:empnmbr_saveas:beginempnmbr:endempnmbr:creditlimit:deptnmbr:deptnmbr_saveas:deptlink:decpos:msrtemptype:thousandsep:nmbrofcopies:lformat:'
		|| 'posgrpnmbr:commandnmbr:fkey:funcset0:funcset:hlamt:disninevalue:justified:printlayoutid_saveas:grouptype:', 'integer'),
	(':price1:', 'numeric');

-- Discount forms (redirectClass com.+.MappingTool). An item qualifier or rule shows one sequence line at
-- a time: DiscountSequenceHandler moves sequencenumber (direction prev/next/showseq), the line fields
-- read that line, or the first one when none is chosen. SaveDiscount.html saves (the ...SaveAs forms
-- insert), NewSeq.html adds a line, BrowseHelper.html steps to the previous or next record.
insert into formular_storemgnt (id, seq, req_par, input_type, input_value, input_values, show) values
(':SMDHandlingItem1:', 1, 'itemqualifierid', 'hidden', '', null, ''),
(':SMDHandlingItem1:', 2, 'metadescription', 'text', 'select description from disc_iq where itemqualifier_id=''$itemqualifierid$''', null, ''),
(':SMDHandlingRuleQuantitySimple1:SMDHandlingRuleLineIssue1:', 1, 'ruleidentifierid', 'hidden', '', null, ''),
(':SMDHandlingRuleQuantitySimple1:SMDHandlingRuleLineIssue1:', 2, 'ruletypecodeid', 'hidden', '', null, ''),
(':SMDHandlingRuleQuantitySimple1:SMDHandlingRuleLineIssue1:', 3, 'metadescription', 'text', 'select description from disc_rul where ruleidentifier_id=''$ruleidentifierid$'' and ruletypecode_id::text=''$ruletypecodeid$''', null, ''),
(':SMDHandlingItem1:SMDHandlingRuleQuantitySimple1:', 4, 'sequencenumber', 'hidden', 'class:com.+.DiscountSequenceHandler', null, ''),
(':SMDHandlingItem1:SMDHandlingRuleQuantitySimple1:', 5, 'currentsequencenumber', 'text:disabled', 'class:com.+.DiscountSequenceHandler', null, ''),
(':SMDHandlingItem1:', 6, 'seqnumber', 'hidden', 'select count(*) from disc_iqd where itemqualifier_id=''$itemqualifierid$''', null, ''),
(':SMDHandlingRuleQuantitySimple1:', 6, 'seqnumber', 'hidden', 'select count(*) from disc_rulqd where ruleidentifier_id=''$ruleidentifierid$''', null, ''),
(':SMDHandlingItem1:SMDHandlingRuleQuantitySimple1:', 20, 'picl', 'text:noParam', '',
	'formular.html?id=$id$&redirectClass=com.%2B.MappingTool&itemqualifierid=$itemqualifierid$&ruleidentifierid=$ruleidentifierid$&ruletypecodeid=$ruletypecodeid$&direction=prev', 'class:com.+.DiscountSequenceHandler'),
(':SMDHandlingItem1:SMDHandlingRuleQuantitySimple1:', 21, 'picr', 'text:noParam', '',
	'formular.html?id=$id$&redirectClass=com.%2B.MappingTool&itemqualifierid=$itemqualifierid$&ruleidentifierid=$ruleidentifierid$&ruletypecodeid=$ruletypecodeid$&direction=next', 'class:com.+.DiscountSequenceHandler'),
(':SMDHandlingItem1:SMDHandlingRuleQuantitySimple1:', 22, 'newseq', 'submit', 'NewSeq.html', null, ''),
(':SMDHandlingItem1:SMDHandlingRuleQuantitySimple1:SMDHandlingRuleLineIssue1:', 23, 'save', 'submit', 'SaveDiscount.html', null, ''),
(':SMDHandlingItem1:', 24, 'seqdelete', 'submit', 'SMDHandlingItemSeqdelete.html', null, ''),
(':SMDHandlingItem1:', 25, 'delete', 'submit', 'SMDHandlingItemdelete.html', null, ''),
(':SMDHandlingRuleQuantitySimple1:', 25, 'delete', 'submit', 'SMDHandlingRuleQuantitySimpledelete.html', null, ''),
(':SMDHandlingRuleLineIssue1:', 25, 'delete', 'submit', 'SMDHandlingRuleLineIssuedelete.html', null, ''),
(':SMDHandlingItem1:SMDHandlingRuleQuantitySimple1:SMDHandlingRuleLineIssue1:', 26, 'browseprev', 'text:noParam', '',
	'BrowseHelper.html?lastId=$id$&itemqualifierid=$itemqualifierid$&ruleidentifierid=$ruleidentifierid$&direction=prev', ''),
(':SMDHandlingItem1:SMDHandlingRuleQuantitySimple1:SMDHandlingRuleLineIssue1:', 27, 'browsenext', 'text:noParam', '',
	'BrowseHelper.html?lastId=$id$&itemqualifierid=$itemqualifierid$&ruleidentifierid=$ruleidentifierid$&direction=next', ''),
(':SMDHandlingItem1:SMDHandlingRuleQuantitySimple1:SMDHandlingRuleLineIssue1:', 28, 'applydiscounts', 'submit', 'ApplyDiscounts.html', null, ''),
(':SMDHandlingItemSaveAs:SMDHandlingRuleQuantitySimpleSaveAs:SMDHandlingRuleLineIssueSaveAs:', 1, 'metadescription_new', 'text', '', null, ''),
(':SMDHandlingRuleQuantitySimpleSaveAs:SMDHandlingRuleLineIssueSaveAs:', 2, 'ruletypecodeid', 'hidden', '', null, ''),
(':SMDHandlingItemSaveAs:SMDHandlingRuleQuantitySimpleSaveAs:SMDHandlingRuleLineIssueSaveAs:', 3, 'saveas', 'submit', 'SaveDiscount.html', null, ''),
(':SMDHandlingNew:', 1, 'newIdTitle', 'text:noParam', '', null, ''),
(':SMDHandlingNew:', 2, 'create', 'text:noParam', 'i18n:new', 'formular.html?id=$newID$SaveAs&ruletypecodeid=$ruletypecodeid$', '');
-- the fields of the shown sequence line, per form (i item, q quantity rule, l line rule); amounts as
-- SaveActionDiscount stores them: thousandths, money in units of the local currency's decimals (priceMult)
insert into formular_storemgnt (id, seq, req_par, input_type, input_value, show)
select f.id, c.seq, c.field, c.type, 'select ' || replace(c.col, '#scale#',
		'case when typecode in (''%'', ''P'', ''G'') then 1000 else 10 ^ coalesce((select decpos from media where medcurrnmbr=0 and medcurrflag=0), 2) end') || ' from ' || f.tab || ' where ' || f.key || '=''$' || replace(f.key, '_', '') || '$'''
	|| ' order by sequencenumber::text=''$sequencenumber$'' desc, sequencenumber limit 1', ''
from (values (':SMDHandlingItem1:', 'disc_iqd', 'itemqualifier_id', 'i'), (':SMDHandlingRuleQuantitySimple1:', 'disc_rulqd', 'ruleidentifier_id', 'q'),
	(':SMDHandlingRuleLineIssue1:', 'disc_rulld', 'ruleidentifier_id', 'l')) f(id, tab, key, form),
	(values (7, 'itemtypecode', 'typecode', 'SELECT', 'i'), (7, 'typecode', 'typecode', 'SELECT', 'ql'),
	(8, 'description', 'description', 'text', 'i'), (9, 'beginnumber', 'beginnumber', 'text', 'i'), (10, 'endnumber', 'endnumber', 'text', 'i'),
	(8, 'qty', '(qty::float8 / 1000)::text', 'text', 'q'), (9, 'value1', '(discvalue::float8 / #scale#)::text', 'text', 'ql'), (10, 'threshold', '(threshold::float8 / 1000)::text', 'text', 'l'),
	(4, 'sequencenumber', 'sequencenumber', 'hidden', 'l'), (19, 'value1_orig', '(discvalue::float8 / #scale#)::text', 'hidden', 'ql'),
	(11, 'posprintmessage', 'pos_print_message', 'text', 'ql'), (12, 'posdisplaymessage', 'pos_display_message', 'text', 'ql'),
	(13, 'userf1', 'userf1', 'text', 'iql'), (14, 'userf2', 'userf2', 'text', 'iql'), (15, 'userf3', 'userf3', 'text', 'iql'),
	(16, 'userf4', 'userf4', 'text', 'iql'), (17, 'userf5', 'userf5', 'text', 'iql'), (18, 'userf6', 'userf6', 'text', 'iql')) c(seq, field, col, type, forms)
where position(f.form in c.forms) > 0;
update formular_storemgnt set input_values = 'select c, ''i18n:''||c from (values (''plu''), (''sku''), (''dept''), (''fam'')) t(c)' where req_par = 'itemtypecode';
update formular_storemgnt set input_values = 'select c, ''i18n:typecode''||c from (values (''%''), (''P''), (''G''), (''$''), (''F'')) t(c)'
	where req_par = 'typecode' and id like ':SMDHandling%';
-- discount links, promotions and group qualifiers: the generic Save/SaveAs/Delete of the record
insert into formular_storemgnt (id, seq, req_par, input_type, input_value, input_values, show, store) values
(':SMDHandlingLink1:', 1, 'discountlinkid', 'hidden', '', null, '', 'disc_lin.discountlink_id:key'),
(':SMDHandlingLink1:', 1, 'linkid', 'text:disabled', 'select discountlink_id from disc_lin where discountlink_id=''$discountlinkid$''', null, '', null),
(':SMDHandlingLink1:', 2, 'linkdescription', 'text', 'select linkdescription from disc_lin where discountlink_id=''$discountlinkid$''', null, '', 'disc_lin.linkdescription'),
(':SMDHandlingLink1:', 3, 'itemqualifierid', 'SELECT', 'select itemqualifier_id from disc_lin where discountlink_id=''$discountlinkid$''',
	'select itemqualifier_id, itemqualifier_id || '' '' || description from disc_iq order by 1', '', 'disc_lin.itemqualifier_id'),
(':SMDHandlingLink1:', 4, 'ruletypecodeid', 'SELECT:callSelf', 'select ruletypecode_id from disc_lin where discountlink_id=''$discountlinkid$''',
	'select ruletypecode_id, ''i18n:'' || formularid from rultyp_def order by 1', '', 'class:com.+.Correction'),
(':SMDHandlingLink1:', 5, 'ruleidentifierid', 'SELECT', 'select ruleidentifier_id from disc_lin where discountlink_id=''$discountlinkid$''',
	'select ruleidentifier_id, ruleidentifier_id || '' '' || description from disc_rul where ruletypecode_id::text=''$ruletypecodeid$'' order by 1', '', 'class:com.+.Correction'),
(':SMDHandlingLink1:', 6, 'tier', 'class:com.+.MappingTool', 'class:com.+.MappingTool', 'class:com.+.MappingTool', '', 'class:com.+.MappingTool'),
(':SMDHandlingLink1:', 7, 'promotionid', 'SELECT', 'select promotion_id from disc_lin where discountlink_id=''$discountlinkid$''',
	'select '''', '''' union all (select promotion_id, promotion_id || '' '' || description from disc_pro order by 1)', '', 'disc_lin.promotion_id'),
(':SMDHandlingLink1:', 8, 'activated', 'checkbox', 'select activated from disc_lin where discountlink_id=''$discountlinkid$''', null, '', 'disc_lin.activated'),
(':SMDHandlingLinkSaveAs:', 1, 'discountlinkid_saveas', 'text', 'class:com.+.MappingTool', null, '', 'disc_lin.discountlink_id:key'),
(':SMDHandlingLinkSaveAs:', 2, 'linkdescription', 'text', '', null, '', 'disc_lin.linkdescription'),
(':SMDHandlingPromo1:', 1, 'promotionid', 'text:disabled', '', null, '', 'disc_pro.promotion_id:key'),
(':SMDHandlingPromo1:', 2, 'description', 'text', 'select description from disc_pro where promotion_id=''$promotionid$''', null, '', 'disc_pro.description'),
(':SMDHandlingPromo1:', 3, 'promodatetimefrom', 'text', 'select promodatetimefrom from disc_pro where promotion_id=''$promotionid$''', null, '', 'disc_pro.promodatetimefrom'),
(':SMDHandlingPromo1:', 4, 'promodatetimeto', 'text', 'select promodatetimeto from disc_pro where promotion_id=''$promotionid$''', null, '', 'disc_pro.promodatetimeto'),
(':SMDHandlingPromoSaveAs:', 1, 'promotionid_saveas', 'text', 'class:com.+.MappingTool', null, '', 'disc_pro.promotion_id:key'),
(':SMDHandlingPromoSaveAs:', 2, 'description', 'text', '', null, '', 'disc_pro.description'),
(':SMDHandlingGroup1:', 1, 'groupqualifierid', 'text:disabled', '', null, '', 'disc_gq.groupqualifier_id:key'),
(':SMDHandlingGroup1:', 2, 'typecode', 'text', 'select typecode from disc_gq where groupqualifier_id=''$groupqualifierid$''', null, '', 'disc_gq.typecode'),
(':SMDHandlingGroup1:', 3, 'description', 'text', 'select description from disc_gq where groupqualifier_id=''$groupqualifierid$''', null, '', 'disc_gq.description'),
(':SMDHandlingGroupSaveAs:', 1, 'groupqualifierid_saveas', 'text', 'class:com.+.MappingTool', null, '', 'disc_gq.groupqualifier_id:key'),
(':SMDHandlingGroupSaveAs:', 2, 'description', 'text', '', null, '', 'disc_gq.description');
insert into formular_storemgnt (id, seq, req_par, input_type, input_value, input_values, show)
select ':SMDHandling' || f || '1:', 20 + s, b, 'submit', 'SMDHandling' || f || '1' || b || '.html', null, ''
	from (values ('Link'), ('Promo'), ('Group')) t(f), (values (1, 'Save'), (2, 'Delete')) u(s, b)
union all select ':SMDHandling' || f || 'SaveAs:', 20, 'SaveAs', 'submit', 'SMDHandling' || f || 'SaveAs.html', null, '' from (values ('Link'), ('Promo'), ('Group')) t(f)
union all select ':SMDHandling' || f || '1:', 23 + s, 'browse' || d, 'text:noParam', '', 'BrowseHelper.html?id=$id$&lastId=$id$&' || k || '=$' || k || '$&direction=' || d || '&redirectClass=com.%2B.MappingTool', ''
	from (values ('Link', 'discountlinkid'), ('Promo', 'promotionid'), ('Group', 'groupqualifierid')) t(f, k), (values (1, 'prev'), (2, 'next')) u(s, d)
-- Save As of a shown discount record opens its Save As form, as on the ME forms
union all select ':SMDHandling' || f || '1:', 29, 'saveas', 'submit', 'formular.html?id=SMDHandling' || f || 'SaveAs', null, ''
	from (values ('Item'), ('RuleQuantitySimple'), ('RuleLineIssue'), ('Link'), ('Promo'), ('Group')) t(f);

-- the discount menu
insert into menu_storemgnt (id, seq, label, href) values
('SMDHandlingItem', 300, 'i18n:SMDHandlingItem', 'formular.html?id=SMDHandlingItem1&redirectClass=com.%2B.MappingTool'),
('SMDHandlingRuleQuantitySimple', 301, 'i18n:SMDHandlingRuleQuantitySimple', 'formular.html?id=SMDHandlingRuleQuantitySimple1&redirectClass=com.%2B.MappingTool&ruletypecodeid=12'),
('SMDHandlingRuleLineIssue', 302, 'i18n:SMDHandlingRuleLineIssue', 'formular.html?id=SMDHandlingRuleLineIssue1&redirectClass=com.%2B.MappingTool&ruletypecodeid=3'),
('SMDHandlingLink', 303, 'i18n:SMDHandlingLink', 'formular.html?id=SMDHandlingLink&redirectClass=com.%2B.MappingTool'),
('SMDHandlingPromo', 304, 'i18n:SMDHandlingPromo', 'formular.html?id=SMDHandlingPromo1&redirectClass=com.%2B.MappingTool'),
('SMDHandlingGroup', 305, 'i18n:SMDHandlingGroup', 'formular.html?id=SMDHandlingGroup1&redirectClass=com.%2B.MappingTool'),
('ApplyDiscounts', 306, 'i18n:applydiscounts', 'ApplyDiscounts.html?id=SMDHandlingLink1');

-- discount reports. Cdiscounts1 (links of the promotions that overlap a period) needs both date
-- filters, last: MappingTool's discount handler turns them into an "overlaps" condition and drops the
-- "  and " after them, so its query goes on with "and true" (and names no date column before them).
insert into menu_storemgnt (id, seq, label, href, query, common_format, handlers) values
('Cdiscounts1', null, 'i18n:Cdiscounts1', null,
	'select t1.discountlink_id as discountlinkid, t1.linkdescription, t1.itemqualifier_id as itemqualifierid, t1.ruletypecode_id, t1.ruleidentifier_id as ruleidentifierid, t2.*'
	|| ' from disc_lin t1 join disc_pro t2 on t2.promotion_id = t1.promotion_id where #filter#and true order by t1.discountlink_id',
	'0;0;0;0;0;0;0;7;7', 'com.+.MappingTool:discount'),
('Cdiscounts2', null, 'i18n:Cdiscounts2', null,
	'select t1.discountlink_id as discountlinkid, t1.linkdescription, t1.itemqualifier_id as itemqualifierid, t1.ruletypecode_id, t1.ruleidentifier_id as ruleidentifierid'
	|| ' from disc_lin t1 where #filter# coalesce(t1.promotion_id, '''') = '''' order by t1.discountlink_id', '0;0;0;0;0', null),
('Cactivediscounts', null, 'i18n:Cactivediscounts', null,
	'select t1.discountlink_id as discountlinkid, t1.linkdescription, t1.itemqualifier_id as itemqualifierid, t1.ruletypecode_id, t1.ruleidentifier_id as ruleidentifierid, t1.promotion_id as promotionid'
	|| ' from disc_lin t1 where #filter# t1.activated = ''1'' order by t1.discountlink_id', '0;0;0;0;0;0', null);
insert into menu_storemgnt (id, seq, label, href) values
('Cdiscounts1Filter', 310, 'i18n:Cdiscounts1', 'formular.html?id=Cdiscounts1Filter'),
('Cdiscounts2Menu', 311, 'i18n:Cdiscounts2', 'Cdiscounts2.html'),
('CactivediscountsMenu', 312, 'i18n:Cactivediscounts', 'Cactivediscounts.html');
insert into formular_storemgnt (id, seq, req_par, input_type, input_value, show) values
(':Cdiscounts1Filter:', 1, 'promodatetimefrom_le', 'text', 'select extract(epoch from now())::bigint', ''),
(':Cdiscounts1Filter:', 2, 'promodatetimeto_ge', 'text', 'select extract(epoch from now())::bigint', ''),
(':Cdiscounts1Filter:', 3, 'show', 'submit', 'Cdiscounts1.html', '');
-- the active discount that applies to each PLU (MappingTool's cdiscount3 handler fills the empty columns)
insert into menu_storemgnt (id, seq, label, href, query, common_format, handlers) values
('Cdiscounts3', 313, 'i18n:Cdiscounts3', 'Cdiscounts3.html',
	'select plunmbr, pludesc, deptnmbr, '''' as disclinkid, '''' as itemqualifierid, '''' as ruleidentid, '''' as disallow from plu where #filter# true order by plunmbr',
	'0;0;0;0;0;0;4', 'com.+.MappingTool:cdiscount3');

-- coupon and payment print layouts (MEcoupprintNew takes the lowest free number) and coupon barcode
-- templates (MEcoupBctempNew -> MEcoupBctempNewsave.html, storemgnt.SaveAction)
insert into formular_storemgnt (id, seq, req_par, input_type, input_value, input_values, show, store) values
(':MEcoupprint1:', 1, 'printlayout', 'hidden', '', null, '', 'disc_plm.printlayout_id:key'),
(':MEcoupprint1:', 2, 'printlayoutno', 'text:disabled', 'select $printlayout$', null, '', null),
(':MEcoupprint1:', 3, 'pldescription', 'text', 'select description from disc_plm where printlayout_id=$printlayout$', null, '', 'disc_plm.description'),
(':MEcoupprint1:', 4, 'bctempid', 'SELECT', 'select bctemp_id from disc_plm where printlayout_id=$printlayout$',
	'select null, '''' union all (select bctemp_id, bctemp_id || '' '' || bctemp_desc from disc_bcm order by 1)', '', 'disc_plm.bctemp_id'),
(':MEcoupprint1:', 5, 'number', 'text', 'select count(*) from disc_pl where printlayout_id=$printlayout$', null, '', 'class:com.+.formular'),
(':MEcoupprint1:', 6, 'Save', 'submit', 'MEcoupprintSave.html', null, '', null),
(':MEcoupprint1:', 7, 'delete', 'submit', 'MEcoupprintdelete.html', null, '', null),
(':MEcoupBctempNew:', 1, 'bctemptype', 'SELECT', '1', 'select n, ''i18n:bctemptype'' || n from generate_series(1, 5) n', '', null),
(':MEcoupBctempNew:', 2, 'bctempdesc', 'text', '', null, '', null),
(':MEcoupBctempNew:', 3, 'bctempsupplno', 'text', '', null, '', null),
(':MEcoupBctempNew:', 4, 'Save', 'submit', 'MEcoupBctempNewsave.html', null, '', null),
(':MEcoupBctemp:', 1, 'bctempid', 'hidden', '', null, '', 'disc_bcm.bctemp_id:key'),
(':MEcoupBctemp:', 2, 'bctemptypeno', 'hidden', 'select bctemp_type from disc_bcm where bctemp_id=$bctempid$', null, '', null),
(':MEcoupBctemp:', 2, 'bctemptype', 'text:disabled', 'select bctemp_type from disc_bcm where bctemp_id=$bctempid$', null, '', null),
(':MEcoupBctemp:', 3, 'bctempdesc', 'text', 'select bctemp_desc from disc_bcm where bctemp_id=$bctempid$', null, '', 'disc_bcm.bctemp_desc'),
(':MEcoupBctemp:', 4, 'bctempsupplno', 'text', 'select bctemp_supplno from disc_bcm where bctemp_id=$bctempid$', null, '', 'disc_bcm.bctemp_supplno'),
(':MEcoupBctemp:', 5, 'number', 'text', 'select count(*) from disc_bc where bctemp_id=$bctempid$', null, '', 'class:com.+.formular'),
(':MEcoupBctemp:', 60, 'delete', 'submit', 'MEcoupBctempdelete.html', null, '', null),
(':MEcoupBctemp:', 61, 'Save', 'submit', 'MEcoupBctempSave.html', null, '', null);
-- the template's fields n (rows of disc_bc): their type and index (formular's hooks give the choices and store them)
insert into formular_storemgnt (id, seq, req_par, input_type, input_value, input_values, show, store)
	select ':MEcoupBctemp:', 10 + 2 * n + f, c || '_' || n, case f when 0 then 'SELECT:callSelf' else 'SELECT' end,
		'select ' || col || ' from disc_bc where bctemp_id=$bctempid$ and bctemp_field=' || n, 'class:com.+.formular',
		case f when 0 then 'select true from disc_bc where bctemp_id=$bctempid$ and bctemp_field=' || n else 'class:com.+.formular' end, 'class:com.+.formular'
	from generate_series(1, 14) n, (values (0, 'fieldtype', 'bctempfieldtype'), (1, 'fieldindex', 'fieldposition')) v(f, c, col);
insert into menu_storemgnt (id, seq, label, href) values
('MEcoupprint', 320, 'i18n:MEcoupprint', 'formular.html?id=MEcoupprint1&printlayout=1'),
('MEcoupprintNew', 321, 'i18n:MEcoupprintNew', 'formular.html?id=MEcoupprintNew'),
('MEcoupBctemp', 322, 'i18n:MEcoupBctemp', 'formular.html?id=MEcoupBctemp&bctempid=1'),
('MEcoupBctempNew', 323, 'i18n:MEcoupBctempNew', 'formular.html?id=MEcoupBctempNew');
-- the issued coupons (status: flags 1-14) and their list, which the filter page narrows to the chosen statuses
create table if not exists coup_issue (
	couponnmbr text primary key,
	typecode   text default '$',
	amnt       bigint default 0,
	validday   integer default 0,
	status     bit(14) default B'00000000000000'
);
insert into menu_storemgnt (id, seq, label, href, query, common_format, handlers) values
('Ccoupons', null, 'i18n:Ccoupons', null, 'select couponnmbr, typecode, amnt, validday, status from coup_issue where #filter# true order by couponnmbr',
	'0;0;1;7;4', 'com.+.MappingTool:coupons'),
('CcouponsFilter', 324, 'i18n:Ccoupons', 'formular.html?id=CcouponsFilter', null, null, null);
insert into formular_storemgnt (id, seq, req_par, input_type, input_value, input_values, show) values
(':CcouponsFilter:', 1, 'status', 'SELECT:multiple', '000000000000000', 'select n, ''i18n:couponstatus'' || n from generate_series(1, 14) n', ''),
(':CcouponsFilter:', 2, 'show', 'submit', 'Ccoupons.html', null, '');

-- shelf labels: the label items (ShvMain1, redirectClass com.+.formular), the label columns (ShvSetup ->
-- ShvSetupsave.html), building a print batch (posting the CShvPrinting filters runs it), the batch lists
-- whose checked boxes go to ShvBatchDeleteAction.html and ShvPrintingAction.html
insert into formular_storemgnt (id, seq, req_par, input_type, input_value, input_values, show, store) values
(':ShvMain1:', 1, 'skunmbr', 'text', '', null, '', 'shelflabel.skunmbr:key'),
(':ShvMain1:', 2, 'plunmbr', 'text', 'select plunmbr from shelflabel where skunmbr=$skunmbr$', null, '', 'shelflabel.plunmbr'),
(':ShvMain1:', 3, 'deptnmbr', 'text:disabled', '', null, '', null),
(':ShvMain1:', 4, 'description', 'text', 'select coalesce((select description from shelflabel where skunmbr=$skunmbr$), (select pludesc from plu where plunmbr=$plunmbr$))', null, '', 'shelflabel.description'),
(':ShvMain1:', 5, 'bctype', 'SELECT', 'select bctype from shelflabel where skunmbr=$skunmbr$', 'select bctype, p4value from barcode_types order by 1', '', 'shelflabel.bctype'),
(':ShvMain1:', 6, 'lformat', 'text', 'select coalesce((select lformat from shelflabel where skunmbr=$skunmbr$), 1)', null, '', 'shelflabel.lformat'),
(':ShvMain1:', 7, 'nmbrofcopies', 'text', 'select coalesce((select nmbrofcopies from shelflabel where skunmbr=$skunmbr$), 1)', null, '', 'shelflabel.nmbrofcopies'),
(':ShvMain1:', 8, 'Save', 'submit', 'ShelflabelSave.html', null, '', null),
(':ShvMain1:', 9, 'Delete', 'submit', 'ShvMain1Delete.html', null, '', null),
(':ShvSetup:', 1, 'changedData', 'SELECT:multiple', 'class:com.+.formular', 'select seq, ''i18n:'' || name from shelves_cols order by seq', '', null),
(':ShvSetup:', 2, 'Save', 'submit', 'ShvSetupsave.html', null, '', null),
(':CShvPrinting:', 1, 'a.plunmbr_ge', 'text', '', null, '', null),
(':CShvPrinting:', 2, 'a.plunmbr_le', 'text', '', null, '', null),
(':CShvPrinting:', 3, 'b.deptnmbr_eq', 'text', '', null, '', null),
(':CShvPrinting:', 4, 'a.skunmbr_ge', 'text', '', null, '', null),
(':CShvPrinting:', 5, 'a.skunmbr_le', 'text', '', null, '', null),
(':CShvPrinting:', 6, 'a.lformat_eq', 'text', '', null, '', null),
(':CShvPrinting:', 7, 'a.nmbrofcopies_eq', 'text', '', null, '', null),
(':CShvPrinting:', 8, 'a.description_like', 'text', '', null, '', null),
(':CShvPrinting:', 9, 'build', 'submit', 'formular.html', null, '', null);
insert into menu_storemgnt (id, seq, label, href, query, common_format) values
('ShvMain', 330, 'i18n:ShvMain', 'formular.html?id=ShvMain1&redirectClass=com.%2B.formular&plunmbr=&skunmbr=', null, null),
('ShvSetup', 331, 'i18n:ShvSetup', 'formular.html?id=ShvSetup', null, null),
('CShvPrinting', 332, 'i18n:CShvPrinting', 'formular.html?id=CShvPrinting', null, null),
('CShvBatchfile', 333, 'i18n:CShvBatchfile', 'CShvBatchfile.html',
	'select filename as checkbox, filename, nmbrofentries, status, to_timestamp(creationtime) as creationtime from batches where #filter# true order by filename',
	'0 checkbox ShvBatchDeleteAction.html;0;0;0;0'),
('CShvBatchlabels', 334, 'i18n:CShvBatchlabels', 'CShvBatchlabels.html',
	'select filename || ''.'' || skunmbr as checkbox, filename, skunmbr, plunmbr, description, deptdesc, price from shelfbatch where #filter# true order by filename, plunmbr, skunmbr',
	'0 checkbox ShvPrintingAction.html;0;0;0;0;0;1');

-- POS keyboards: the layouts (InitKeyBoard.html loads or deletes one, Key.html saves one sent
-- by the designer), their keys and extended key values, the key classes of the key types. keybtype is
-- text: a deleted layout gets keybtype ''.
create table if not exists kpsdesc (keybnmbr integer primary key);
alter table kpsdesc add column if not exists keybdesc text, add column if not exists keybtype text,
	add column if not exists yesno text default '00000000', add column if not exists used text default '0';
alter table kpsdesc alter column keybtype type text;
insert into kpsdesc (keybnmbr, used) select n, '0' from generate_series(1, 99) n on conflict do nothing;
create table if not exists keys (keybnmbr integer not null, keyloc integer not null, primary key (keybnmbr, keyloc));
alter table keys add column if not exists keyclass integer default 0, add column if not exists fileloc integer default 0,
	add column if not exists keyvalue text default '0', add column if not exists keyrow integer default 0, add column if not exists keycol integer default 0,
	add column if not exists keyflag text default '0', add column if not exists keyarray text default '1',
	add column if not exists keylit0 text default '', add column if not exists keylit1 text default '', add column if not exists keylit2 text default '',
	add column if not exists keylit3 text default '', add column if not exists keylit4 text default '', add column if not exists keytype integer default 0,
	add column if not exists keydesc text, add column if not exists keyprintdesc text, add column if not exists funcset text default '0',
	add column if not exists validation integer default 0, add column if not exists des integer default 0, add column if not exists dcf text default '00000000',
	add column if not exists itemizer text default '00000000000000000000000000000000', add column if not exists halo bigint default 0,
	add column if not exists lalo bigint default 0, add column if not exists multiuse text default '0000000000000000',
	add column if not exists trait text default '00000000000000000000000000000000',
	add column if not exists char0 integer default 0, add column if not exists char1 integer default 0, add column if not exists char2 integer default 0,
	add column if not exists char3 integer default 0, add column if not exists short0 integer default 0, add column if not exists short1 integer default 0,
	add column if not exists long0 bigint default 0, add column if not exists long1 bigint default 0, add column if not exists long2 bigint default 0,
	add column if not exists long3 bigint default 0, add column if not exists auxchar0 integer default 0, add column if not exists auxchar1 integer default 0,
	add column if not exists auxchar2 integer default 0, add column if not exists auxchar3 integer default 0, add column if not exists auxlong0 bigint default 0,
	add column if not exists auxlong1 bigint default 0, add column if not exists auxlong2 bigint default 0;
create table kpsext (
	keybnmbr integer not null,
	keyrow   integer,
	keycol   integer,
	value1   text,
	keyloc   integer
);
create table keyprof (
	keytype  integer primary key,
	keyvalue text,
	keyclass integer
);
insert into keyprof values (17, '0', 1), (23, '0', 2), (24, '0', 2), (70, '0', 3), (85, '0', 1);
create table if not exists itemizer (selaccu integer primary key);
insert into itemizer (selaccu) select generate_series(1, 8) on conflict do nothing;
create table if not exists tcf (termnmbr integer primary key);
alter table tcf add column if not exists posgrpnmbr integer default 0, add column if not exists keybnmbr integer default 0;
-- the designer's grid and decimals (InitKeyBoardAction reads them) and the page that embeds it
insert into formular_storemgnt (id, seq, req_par, input_type, input_value, input_values, show) values
(':SMPPkeyboardJava:', 1, 'cols', 'hidden', '16', null, ''),
(':SMPPkeyboardJava:', 2, 'rows', 'hidden', '8', null, ''),
(':SMPPkeyboardJava:', 3, 'noofdefaultdecimals', 'hidden', '2', null, ''),
(':SMPPkeyboardJava:', 4, 'noofamountdecimals', 'hidden', '2', null, ''),
(':SMPPkeyboardJava:', 5, 'keybnmbr', 'SELECT', '', 'select keybnmbr, keybnmbr || '': '' || keybdesc from kpsdesc where used=''1'' order by 1', ''),
(':SMPPkeyboardJava:', 6, 'number', 'text:disabled', 'class:com.+.formular', null, ''),
(':SMPPkeyboardJava:', 7, 'magnify', 'hidden', 'class:com.+.formular', null, ''),
(':SMPPkeyboardJava:', 8, 'inline', 'text:noParam', 'class:com.+.formular', null, ''),
-- a key-definition dialog of the designer: the key type chooses the dialog KPS<type>
(':KPS17:KPS23:KPS24:KPS70:KPS85:', 1, 'kpskeydefs', 'SELECT', 'select substring(''$id$'' from 4)', 'select keytype, ''i18n:keytype'' || keytype from keyprof order by 1', ''),
(':KPS17:KPS23:KPS24:KPS70:KPS85:', 2, 'keylit0', 'text', '', null, ''),
(':KPS17:KPS23:KPS24:KPS70:KPS85:', 3, 'doSave', 'hidden', '1', null, ''),
(':KPS17:KPS23:KPS24:KPS70:KPS85:', 4, 'ok', 'submit', 'formular.html', null, '');
insert into configtpl (subapp, configkey, configvalue) values ('storemgnt', 'KPSmagnify', '50') on conflict do nothing;
insert into menu_storemgnt (id, seq, label, href) values
('SMPPkeyboardJava', 340, 'i18n:SMPPkeyboardJava', 'formular.html?id=SMPPkeyboardJava&cols=16&rows=8');

-- remote commands (remoteCommands, redirectClass com.+.formular: commands 47 and 49 have their own form)
create table if not exists command (
	id          integer not null,
	case_num    integer default 0,
	commandtext text default '',
	used        text default '0',
	avonserv    text default '0',
	locale      text not null,
	primary key (id, locale)
);
-- the POS command slots (id 100+case_num) that the server can send
insert into command (id, case_num, commandtext, used, avonserv, locale) values (110, 10, 'i18n:rcmd_reboot', '1', '1', 'en_US'),
	(120, 20, 'i18n:rcmd_loadprices', '1', '1', 'en_US'), (147, 47, 'i18n:rcmd_message', '1', '1', 'en_US'), (149, 49, 'i18n:rcmd_missings', '1', '1', 'en_US')
	on conflict (id, locale) do update set commandtext = excluded.commandtext, used = excluded.used, avonserv = excluded.avonserv;
insert into formular_storemgnt (id, seq, req_par, input_type, input_value, input_values, show) values
(':remoteCommands:remoteCommands47:remoteCommands49:', 1, 'remoteCommand', 'SELECT', '', 'class:com.+.formular', ''),
(':remoteCommands:remoteCommands47:remoteCommands49:', 2, 'termnmbr0', 'SELECT', '0', 'select 0, ''i18n:all'' union all (select termnmbr, termnmbr::text from tcf order by 1)', ''),
(':remoteCommands:remoteCommands47:remoteCommands49:', 3, 'inseconds', 'text', '0', null, ''),
(':remoteCommands47:', 4, 'message', 'text', '', null, ''),
(':remoteCommands49:', 4, 'nummiss', 'text', '1', null, ''),
(':remoteCommands:remoteCommands47:remoteCommands49:', 5, 'send', 'submit', 'RemoteCommand.html', null, '');
insert into menu_storemgnt (id, seq, label, href) values
('remoteCommands', 350, 'i18n:remoteCommands', 'formular.html?id=remoteCommands&redirectClass=com.%2B.formular');

-- data export and import: the tables and their file numbers (syscom), the forms of the tools pages
create table syscom (
	tablename text primary key,
	fnum      integer default 0,
	cdbnum    integer default 0
);
insert into syscom (tablename, fnum, cdbnum) values ('plu', 1, 1), ('dept', 2, 2), ('employee', 3, 3), ('customer', 4, 4), ('keys', 5, 0),
	('sku', 6, 6), ('pluext', 7, 7), ('tcf', 8, 0), ('media', 10, 10), ('kpsdesc', 11, 0), ('configtpl', 12, 0), ('shelflabel', 13, 0);
insert into formular_storemgnt (id, seq, req_par, input_type, input_value, input_values, show) values
(':SMTmasterDataExport:SMTposDataExport:', 1, 'outputFormat', 'SELECT', '1', 'select n, ''i18n:outputFormat'' || n from generate_series(1, 2) n', ''),
(':SMTmasterDataExport:SMTposDataExport:', 2, 'dbtable1', 'SELECT', '', 'select tablename, tablename from syscom order by 1', ''),
(':SMTmasterDataExport:SMTposDataExport:', 3, 'dbtable2', 'SELECT', '', 'select tablename, tablename from syscom order by 1', ''),
(':SMTmasterDataExport:SMTposDataExport:', 4, 'delimiter', 'text', '|', null, ''),
(':SMTmasterDataExport:SMTposDataExport:', 5, 'outputDevice', 'SELECT', '0', 'select n, ''i18n:outputDevice'' || n from generate_series(0, 1) n', ''),
(':SMTmasterDataExport:', 6, 'expType', 'hidden', 'dbexport1', null, ''),
(':SMTposDataExport:', 6, 'expType', 'hidden', 'dbexport3', null, ''),
(':SMTmasterDataExport:SMTposDataExport:', 7, 'export', 'submit', 'dbexpname.html', null, ''),
(':SMTmasterDataImport:SMTmasterDataLocalImport:SMTposDataImport:SMTposDataLocalImport:', 1, 'source', 'SELECT:callSelf', '1', 'select n, ''i18n:source'' || n from generate_series(1, 2) n', ''),
(':SMTmasterDataLocalImport:SMTposDataLocalImport:', 2, 'filename', 'file', '', null, ''),
(':SMTmasterDataImport:SMTposDataImport:', 2, 'filename', 'text', '', null, ''),
(':SMTmasterDataImport:SMTmasterDataLocalImport:SMTposDataImport:SMTposDataLocalImport:', 3, 'inputFormat', 'SELECT', '1', 'select n, ''i18n:outputFormat'' || n from generate_series(1, 2) n', ''),
(':SMTmasterDataImport:SMTmasterDataLocalImport:SMTposDataImport:SMTposDataLocalImport:', 4, 'dbtable', 'SELECT', '', 'select tablename, tablename from syscom order by 1', ''),
(':SMTmasterDataImport:SMTmasterDataLocalImport:SMTposDataImport:SMTposDataLocalImport:', 5, 'delimiter', 'text', '|', null, ''),
(':SMTmasterDataImport:SMTmasterDataLocalImport:SMTposDataImport:SMTposDataLocalImport:', 6, 'truncate', 'checkbox', '', null, ''),
(':SMTmasterDataImport:SMTmasterDataLocalImport:', 7, 'expType', 'hidden', 'dbexport1', null, ''),
(':SMTposDataImport:SMTposDataLocalImport:', 7, 'expType', 'hidden', 'dbexport3', null, ''),
(':SMTmasterDataLocalImport:SMTposDataLocalImport:', 8, 'outputDevice', 'hidden', '0', null, ''),
(':SMTmasterDataLocalImport:SMTposDataLocalImport:', 9, 'upload', 'submit', 'FileUpload.html', null, ''),
(':SMTmasterDataImport:SMTposDataImport:', 8, 'import', 'submit', 'dbimport', null, ''),
(':SMTmasterDataImport:SMTposDataImport:', 9, 'files', 'text:noParam', '', 'CimpexpFiles.html', ''),
-- the data-capture export (dates in epoch seconds; DCFFormular gives today)
(':SMTdcfExport:', 1, 'dcf', 'text', 'dcf1', null, ''),
(':SMTdcfExport:', 2, 'beginDateTime', 'text', 'class:com.+.DCFFormular', null, ''),
(':SMTdcfExport:', 3, 'endDateTime', 'text', 'class:com.+.DCFFormular', null, ''),
(':SMTdcfExport:', 4, 'beginCashierNumber', 'text', '', null, ''),
(':SMTdcfExport:', 5, 'endCashierNumber', 'text', '', null, ''),
(':SMTdcfExport:', 6, 'beginTermNumber', 'text', '', null, ''),
(':SMTdcfExport:', 7, 'endTermNumber', 'text', '', null, ''),
(':SMTdcfExport:', 8, 'recordType', 'text', '', null, ''),
(':SMTdcfExport:', 9, 'delimiter', 'text', '|', null, ''),
(':SMTdcfExport:', 10, 'outputDevice', 'SELECT', '0', 'select n, ''i18n:outputDevice'' || n from generate_series(0, 1) n', ''),
(':SMTdcfExport:', 11, 'filename', 'text', 'dcexport.data', null, ''),
(':SMTdcfExport:', 12, 'export', 'submit', 'dcfexport.html', null, '');
insert into menu_storemgnt (id, seq, label, href, query, common_format, handlers) values
('SMTmasterDataExport', 360, 'i18n:SMTmasterDataExport', 'formular.html?id=SMTmasterDataExport', null, null, null),
('SMTposDataExport', 361, 'i18n:SMTposDataExport', 'formular.html?id=SMTposDataExport', null, null, null),
('SMTmasterDataImport', 362, 'i18n:SMTmasterDataImport', 'formular.html?id=SMTmasterDataLocalImport', null, null, null),
('SMTposDataImport', 363, 'i18n:SMTposDataImport', 'formular.html?id=SMTposDataLocalImport', null, null, null),
('SMTdcfExport', 364, 'i18n:SMTdcfExport', 'formular.html?id=SMTdcfExport', null, null, null),
('CimpexpFiles', null, 'i18n:CimpexpFiles', null, 'select '''' as filename', '0', 'com.+.tools.FilesList:Calypso');

-- the lines of a coupon print layout (its number of them, MEcoupprintSave.html), one at a time (DiscountSequenceHandler),
-- saved by the generic save; a layout without lines has none to save
insert into formular_storemgnt (id, seq, req_par, input_type, input_value, input_values, show, store) values
(':SMDHandlingPrintlayout1:', 1, 'printlayoutid', 'hidden', '', null, '', 'disc_pl.printlayout_id:key'),
(':SMDHandlingPrintlayout1:', 2, 'description', 'text:disabled', 'select description from disc_plm where printlayout_id=$printlayoutid$', null, '', null),
(':SMDHandlingPrintlayout1:', 3, 'sequencenumber', 'hidden', 'class:com.+.DiscountSequenceHandler', null, '', 'disc_pl.sequencenumber:key'),
(':SMDHandlingPrintlayout1:', 4, 'currentsequencenumber', 'text:disabled', 'class:com.+.DiscountSequenceHandler', null, '', null),
(':SMDHandlingPrintlayout1:', 20, 'picl', 'text:noParam', '', 'formular.html?id=SMDHandlingPrintlayout1&redirectClass=com.%2B.MappingTool&printlayoutid=$printlayoutid$&direction=prev', 'class:com.+.DiscountSequenceHandler', null),
(':SMDHandlingPrintlayout1:', 21, 'picr', 'text:noParam', '', 'formular.html?id=SMDHandlingPrintlayout1&redirectClass=com.%2B.MappingTool&printlayoutid=$printlayoutid$&direction=next', 'class:com.+.DiscountSequenceHandler', null),
(':SMDHandlingPrintlayout1:', 22, 'Save', 'submit', 'SMDHandlingPrintlayout1Save.html', null, 'select 1 from disc_pl where printlayout_id=$printlayoutid$ limit 1', null),
(':SMDHandlingPrintlayout1:', 26, 'browseprev', 'text:noParam', '', 'BrowseHelper.html?lastId=SMDHandlingPrintlayout1&printlayoutid=$printlayoutid$&direction=prev', '', null),
(':SMDHandlingPrintlayout1:', 27, 'browsenext', 'text:noParam', '', 'BrowseHelper.html?lastId=SMDHandlingPrintlayout1&printlayoutid=$printlayoutid$&direction=next', '', null);
insert into formular_storemgnt (id, seq, req_par, input_type, input_value, show, store)
select ':SMDHandlingPrintlayout1:', c.seq, c.field, c.type, 'select ' || c.field || ' from disc_pl where printlayout_id=$printlayoutid$'
	|| ' order by sequencenumber::text=''$sequencenumber$'' desc, sequencenumber limit 1', '', 'disc_pl.' || c.field
from (values (5, 'text', 'text'), (6, 'justified', 'text'), (7, 'bold', 'checkbox'), (8, 'barcode', 'checkbox')) c(seq, field, type);
insert into menu_storemgnt (id, seq, label, href) values
('SMDHandlingPrintlayout', 307, 'i18n:SMDHandlingPrintlayout', 'formular.html?id=SMDHandlingPrintlayout1&redirectClass=com.%2B.MappingTool');

-- the search pages of the SMMD employee and extra-PLU pages (SubAppSMRedirect page info 10): the records,
-- and the link of newEntryHref to the new-entry form; the media group slots that the form and the delete expect
insert into menu_storemgnt (id, seq, label, href, query, common_format) values
('Cemployeesearch', null, 'i18n:Cemployeesearch', null, 'select empnmbr, empname from employee where #filter# true order by empnmbr', '0;0'),
('CextraPLUSearch', null, 'i18n:CextraPLUSearch', null, 'select plunmbr, price1, price2 from pluext where #filter# true order by plunmbr', '0;0;0');
insert into medgrp (mediagrpid) select generate_series(1, 32) on conflict do nothing;

-- the search page of the SMMD PIN pages (SubAppSMRedirect page info 10), where Redirector sends the menu entry
-- SMMDpinMnt while no employee exists (listReport)
insert into menu_storemgnt (id, seq, label, href, query, common_format) values
('CEmpPinMntSearch', null, 'i18n:CEmpPinMntSearch', null, 'select empnmbr, empname from employee where #filter# true order by empnmbr', '0;0'),
-- and of the SMMD department pages, where the delete of the last department of level 0 goes on
('CDeptMntSearch', null, 'i18n:CDeptMntSearch', null, 'select deptnmbr, deptdesc from dept where #filter# level=0 order by deptnmbr', '0;0');

-- pages that buttons and links of the forms open: the new print layout of the discount menu (MappingTool's
-- SMDHandlingNew link, the lowest free number as MEcoupprintNew takes it); the PIN pages SMMDpinMnt and their
-- main page SMMDpinMntmain (SubAppSMRedirect's form page) save the PIN through formular's PIN store
insert into formular_storemgnt (id, seq, req_par, input_type, input_value, input_values, show, store) values
(':SMDHandlingPrintlayoutSaveAs:', 1, 'printlayoutid_saveas', 'text', 'select number from seq where number>0 except select printlayout_id from disc_plm order by number limit 1', null, '', 'disc_plm.printlayout_id:key'),
(':SMDHandlingPrintlayoutSaveAs:', 2, 'description', 'text', '', null, '', 'disc_plm.description'),
(':SMDHandlingPrintlayoutSaveAs:', 20, 'SaveAs', 'submit', 'SMDHandlingPrintlayoutSaveAs.html', null, '', null),
(':SMMDpinMnt:SMMDpinMnt1:SMMDpinMntmain:', 21, 'pinchangedate', 'hidden', 'select pinchangedate from employee where empnmbr::text=''$empnmbr$''', null, '', null),
(':SMMDpinMnt:SMMDpinMnt1:SMMDpinMntmain:', 92, 'save', 'submit', 'MEemp_f1Save.html', null, '', null);
-- the first stub printing line, from which the stub printing form (GSCorrection number1) copies the lines it adds
insert into stubprint (id, type, seq, postext, structuremember, locale) values (1, 7, 1, '', 'Basic', 'en_US');
-- the pages formular.goOnDel opens when the last record of an ME form is deleted: a button new to the empty form of the menu entry
insert into formular_storemgnt (id, seq, req_par, input_type, input_value, input_values, show, store)
	select ':' || id || ':', 92, 'new', 'submit', href, null, '', null from menu_storemgnt where id in ('MEemp', 'MEcust', 'MEaccount', 'MEplu', 'MEsku', 'MEdept', 'ShvMain')
	union all select ':MEdept:', 11, 'level', 'hidden', null, null, 'hidden', null;
-- MappingTool keeps the 1 of SMDHandlingPromo1 and SMDHandlingGroup1 in the newID of SMDHandlingNew, whose link opens <newID>SaveAs
update formular_storemgnt set id = regexp_replace(id, '^:(\w+)SaveAs:$', ':\1SaveAs:\11SaveAs:') where id in (':SMDHandlingPromoSaveAs:', ':SMDHandlingGroupSaveAs:');
