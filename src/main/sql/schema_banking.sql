-- Banking (001_banking): the cashier and cash-office tables, in the column order that the positional
-- inserts of DeclarationUpdateAction, SaveAction and model.BankFunc need, and the forms and menu rows.

-- media: the columns the banking code reads (model.Media, ParameterValidator, MappingToolBank)
alter table media add column if not exists medcurrdesc text;
alter table media add column if not exists drateexchg real not null default 1;
alter table media add column if not exists factexchg real not null default 1;
alter table media add column if not exists roundmethod integer not null default 3;
alter table media add column if not exists medflags text not null default '00000000';
alter table media add column if not exists currflags text not null default '00000000';
alter table media add column if not exists changeval bigint not null default 0;
alter table media add column if not exists changeflg integer not null default 0;
alter table media add column if not exists diffposval bigint not null default 0;
alter table media add column if not exists diffnegval bigint not null default 0;
alter table media add column if not exists diffflg text not null default '1';
alter table media add column if not exists denlstflg integer not null default 0;
alter table media add column if not exists used text not null default '1';

-- the 32 media of the POS (counter = media number - 1 in the cashier tables); unused until set up
insert into media (medcurrnmbr, medcurrflag, medcurrdesc, used)
select m, 0, 'media ' || m, '0' from generate_series(1, 32) m on conflict do nothing;

-- the extra banking rights of a profile: characters 1..6 of cr_txt (see FlowControlBank.getExtraAccessRights)
create table if not exists profil_sec (
	prog_name  text not null,
	menu_level text not null,
	cr_txt     text,
	primary key (prog_name, menu_level)
);
-- profile 1 (the sign-in stand-in's profile): declares for others, accepts and sees differences, balances
insert into profil_sec (prog_name, menu_level, cr_txt) values ('99999999', '00000001', '0111100');

-- banking options (configtpl, subapp banking)
insert into configtpl (subapp, configkey, configvalue) values
	('banking', 'correctionmode', '0'), ('banking', 'correctionreplace', '1'), ('banking', 'replacefloatpickup', '0'),
	('banking', 'autobalance', '0');

-- store data and POS parameters (the store number)
create table storedata (index integer primary key, value text);
insert into storedata (index, value) values (1, '1');
create table scf (structmember text not null, index integer not null, number bigint, primary key (structmember, index));
insert into scf (structmember, index, number) values ('gstScfParam.ulLong', 12, 1);
create table tcf (termnmbr integer primary key, termdesc text);

-- periods of the cashiers mapped to business dates
create table bdatemapperiod (targetnmbr bigint not null, period integer not null, bdate integer not null);

-- the cashiers: running totals and per media (counter = media number - 1) the remainders
create table cashier (
	key bigint primary key,
	posgrandtotamnt bigint not null default 0, prevposgrandtotamnt bigint not null default 0,
	neggrandtotamnt bigint not null default 0, prevneggrandtotamnt bigint not null default 0,
	addbankfunccnt integer not null default 0, addbankfuncamnt bigint not null default 0,
	reducebankfunccnt integer not null default 0, reducebankfuncamnt bigint not null default 0
);
create table cashier_remain (
	key bigint not null, counter integer not null,
	mediacnt integer not null default 0, mediaamnt bigint not null default 0, mediabasis bigint not null default 0,
	cntmediacnt integer not null default 0, cntmediaamnt bigint not null default 0, cntmediabasis bigint not null default 0,
	chgmediacnt integer not null default 0, chgmediaamnt bigint not null default 0, chgmediabasis bigint not null default 0,
	debitmediacnt integer not null default 0, debitmediaamnt bigint not null default 0, debitmediabasis bigint not null default 0,
	pickupmediacnt integer not null default 0, pickupmediaamnt bigint not null default 0, pickupmediabasis bigint not null default 0
);
-- pre-declared periods (cashbal): empnmbr, 0, empname, the cashier's columns, time, period
create table cashbal (
	empnmbr bigint not null, flag integer not null default 0, empname text, key bigint not null,
	posgrandtotamnt bigint, prevposgrandtotamnt bigint, neggrandtotamnt bigint, prevneggrandtotamnt bigint,
	addbankfunccnt integer, addbankfuncamnt bigint, reducebankfunccnt integer, reducebankfuncamnt bigint,
	seconds bigint, period integer
);
create table cashbal_remain (like cashier_remain including defaults);
alter table cashbal_remain add column seconds bigint, add column period integer;
-- balanced periods (stat): empnmbr, time, 0, 0, empname, the cashier's columns, time, period
create table stat (
	empnmbr bigint not null, creationdatetimeseconds bigint, creationdatetimemicroseconds bigint,
	termnmbr integer not null default 0, transnmbr integer not null default 0, empname text, key bigint not null,
	posgrandtotamnt bigint, prevposgrandtotamnt bigint, neggrandtotamnt bigint, prevneggrandtotamnt bigint,
	addbankfunccnt integer, addbankfuncamnt bigint, reducebankfunccnt integer, reducebankfuncamnt bigint,
	seconds bigint, period integer
);
create table stat_remain (
	empnmbr bigint not null, creationdatetimeseconds bigint, creationdatetimemicroseconds bigint,
	termnmbr integer not null default 0, transnmbr integer not null default 0, empname text,
	like cashier_remain including defaults, seconds bigint, period integer
);

-- denomination counts
create table media_denoms_store (
	rtlstoreid integer, key bigint, medcurrnmbr integer, denomcount integer, denomnmbr integer, denomamnt numeric,
	count_quantity integer, timestamp bigint, period integer, decpos integer
);

-- the cash-office journal (and the copy a secondary server hands to the backfill, first column del)
create table cshof_jrnl (
	rtlstoreid integer, termnmbr integer, transnmbr integer, linenmbr integer, rectype integer, posgrpnmbr integer,
	cshrnmbr bigint, datetime bigint, bankfunctype integer, medcurrnmbr integer, medcurrflag integer, drateexchg real,
	baseamt bigint, mediaamt bigint, journal_status text, period integer, reasoncodeid integer,
	creationdatetimeseconds bigint, creationdatetimemicroseconds bigint, journal_period integer not null default 0,
	reasoncodedesc text
);
create table cshof_jrnl_cdbtemp (del text, like cshof_jrnl including defaults);
create table cshof_jrnl_history (like cshof_jrnl including defaults, historyseconds bigint);
create table cshof_jrnl_history_cdbtemp (del text, like cshof_jrnl_history including defaults);

-- payments and their details per business date (payments<bdate>; bdate 0 while none is open)
create sequence paymentsdetailseq;
create table payments (
	typenumber bigint not null, name text, store text, constype text, medcurrnmbr integer, medcurrflag integer, drateexchg real,
	pick_up_amount bigint default 0, pick_up_base_amount bigint default 0, pick_up_counter integer default 0,
	float_amount bigint default 0, float_base_amount bigint default 0, float_counter integer default 0,
	estimated_amount bigint default 0, estimated_base_amount bigint default 0, estimated_counter integer default 0,
	counted_amount bigint default 0, counted_base_amount bigint default 0, diff_amount bigint default 0, diff_base_amount bigint default 0,
	final_counted_amount bigint default 0, final_counted_base_amount bigint default 0,
	final_diff_amount bigint default 0, final_diff_base_amount bigint default 0,
	start_float_amount bigint default 0, start_float_base_amount bigint default 0,
	counted_counter integer default 0, final_counted_counter integer default 0
);
create table paymentsdetail (
	seq bigint, rectype integer, banktype integer, datetime bigint, date text, time text, bdate1 bigint, targetnmbr bigint,
	mngrovnmbr bigint, mediatype integer, mediaamt bigint, medcurrdesc text, medcurrflag integer, baseamt bigint,
	decpos integer, drateexchg real, period integer
);
create table payments0 (like payments including defaults);
create table paymentsdetail0 (like paymentsdetail including defaults);
-- each new business date gets its payments<bdate> and paymentsdetail<bdate>
create function banking_bdate_tables() returns trigger language plpgsql as $$
begin
	execute format('create table if not exists %I (like payments including defaults)', 'payments' || new.bdate);
	execute format('create table if not exists %I (like paymentsdetail including defaults)', 'paymentsdetail' || new.bdate);
	return new;
end $$;
create trigger banking_bdate_tables after insert on businessdate for each row execute function banking_bdate_tables();

-- The cashier forms (formular.html?redirectClass=com.%2B.FlowControlBank&id=...). The media fields
-- <field>_<media> are shown for the media in use.
insert into formular_banking (id, seq, req_par, input_type, input_value, input_values, show, fjs, store) values
(':BankCshrFuncDeclrStart:BankCshrFuncDeclr1:BankCshrFuncDeclrDiff1:BankCshrFuncDeclrNoDiff1:', 1, 'empnmbr', 'class:com.+.MappingToolBank', null,
	'select distinct key, key from cashier order by 1', null, null, null),
(':BankCshrFuncCorr1:BankCshrFuncCorrDiff1:BankCshrFuncCorrNoDiff1:', 1, 'empnmbr', 'class:com.+.MappingToolBank', null,
	'select distinct key, key from cashbal order by 1', null, null, null),
(':BankCshrFuncFloatStart:BankCshrFuncFloat1:BankCshrFuncPickupStart:BankCshrFuncPickup1:', 1, 'empnmbr', 'class:com.+.MappingToolBank', null,
	'select key, key from cashier order by 1', null, null, null),
(':BankCshrFuncTransferOfflineValues1:', 1, 'empnmbr', 'SELECT', null,
	'select distinct key, key from cashier_remain where key>10000 and key<10255 and mediaamnt!=0 order by 1', null, null, null),
(':BankCshrFuncTransferOfflineValues1:', 2, 'transferto', 'SELECT', null,
	'select empnmbr, empnmbr||'' ''||coalesce(empname, '''') from employee where activepos=0 and (empnmbr<10001 or empnmbr>10254) order by 1', null, null, null),
(':BankCshrFuncDeclr1:BankCshrFuncDeclrDiff1:BankCshrFuncDeclrNoDiff1:BankCshrFuncCorr1:BankCshrFuncCorrDiff1:BankCshrFuncCorrNoDiff1:', 2, 'empname', 'hidden',
	'select empname from employee where empnmbr::text=''$empnmbr$''', null, null, null, null),
(':BankCshrFuncDeclr1:BankCshrFuncDeclrDiff1:BankCshrFuncDeclrNoDiff1:', 3, 'period', 'hidden', 'class:com.+.MappingToolBank', null, null, null, null),
(':BankCshrFuncCorr1:BankCshrFuncCorrDiff1:BankCshrFuncCorrNoDiff1:', 3, 'period', 'SELECT:callSelf', null,
	'select distinct period, period from cashbal where key::text=''$empnmbr$'' order by 1', null, null, null),
(':BankCshrFuncDeclrDiff1:BankCshrFuncCorrDiff1:', 4, 'diffMayAccess', 'hidden', 'class:com.+.MappingToolBank', null, null, null, null),
(':BankCshrFuncDeclrStart:', 90, 'button_declare', 'submit', 'formular.html?id=BankCshrFuncDeclr1', null, null, null, null),
(':BankCshrFuncFloatStart:', 90, 'button_float', 'submit', 'formular.html?id=BankCshrFuncFloat1', null, null, null, null),
(':BankCshrFuncPickupStart:', 90, 'button_pickup', 'submit', 'formular.html?id=BankCshrFuncPickup1', null, null, null, null),
(':BankCshrFuncDeclr1:', 90, 'button_next', 'submit', 'BankCshrFuncDeclr1save.html', null, null, null, null),
(':BankCshrFuncCorr1:', 90, 'button_next', 'submit', 'formular.html', null, null, null, null),
(':BankCshrFuncDeclrDiff1:BankCshrFuncDeclrNoDiff1:', 91, 'button_balance', 'submit', 'BankCshrFuncStatUpdate.html', null, 'class:com.+.MappingToolBank', null, null),
(':BankCshrFuncDeclrDiff1:BankCshrFuncDeclrNoDiff1:', 92, 'button_nobalance', 'submit', 'BankCshrFuncDeclrCashBalUpdate.html', null, 'class:com.+.MappingToolBank', null, null),
(':BankCshrFuncCorrDiff1:BankCshrFuncCorrNoDiff1:', 91, 'button_balance', 'submit', 'BankCshrFuncCorrStatUpdate.html', null, 'class:com.+.MappingToolBank', null, null),
(':BankCshrFuncCorrDiff1:BankCshrFuncCorrNoDiff1:', 92, 'button_correct', 'submit', 'BankCshrFuncCorrCashBalUpdate.html', null, null, null, null),
(':BankCshrFuncFloat1:', 91, 'button_save', 'submit', 'BankCshrFuncFloatUpdate.html', null, null, null, null),
(':BankCshrFuncPickup1:', 91, 'button_save', 'submit', 'BankCshrFuncPickupUpdate.html', null, null, null, null),
(':BankCshrFuncTransferOfflineValues1:', 91, 'button_transfersome', 'submit', 'BankCshrFuncTransferOfflineValuesSomeStatUpdate.html', null, null, null, null),
(':BankCshrFuncTransferOfflineValues1:', 92, 'button_transferall', 'submit', 'BankCshrFuncTransferOfflineValuesAllStatUpdate.html', null, null, null, null),
(':BankCshrFuncDeclr1:BankCshrFuncDeclrDiff1:BankCshrFuncDeclrNoDiff1:BankCshrFuncCorr1:BankCshrFuncCorrDiff1:BankCshrFuncCorrNoDiff1:BankCshrFuncFloat1:BankCshrFuncPickup1:BankCshrFuncTransferOfflineValues1:',
	99, 'button_quit', 'submit', 'BankCshrFuncQuitsave.html', null, null, null, null),
(':BankCshrFuncNewCshr1:', 1, 'cashiers2lock', 'SELECT', null,
	'select empnmbr, empnmbr||'' ''||coalesce(empname, '''') from employee where empnmbr not in (select key from cashier) order by 1', null, null, null),
(':BankCshrFuncNewCshr1:', 91, 'button_save', 'submit', 'BankCshrFuncNewCshrsave.html', null, null, null, null);
insert into formular_banking (id, seq, req_par, input_type, input_value, input_values, show, fjs, store)
select f.id, f.seq * 100 + m, f.field || '_' || m, f.type, null, null, 'select true from media where medcurrnmbr=' || m || ' and used=''1''', null, null
from generate_series(1, 32) m, (values
	(':BankCshrFuncDeclr1:BankCshrFuncDeclrDiff1:BankCshrFuncDeclrNoDiff1:BankCshrFuncCorr1:BankCshrFuncCorrDiff1:BankCshrFuncCorrNoDiff1:', 10, 'enteredmediaamnt', 'class:com.+.MappingToolBank'),
	(':BankCshrFuncDeclr1:BankCshrFuncDeclrDiff1:BankCshrFuncDeclrNoDiff1:BankCshrFuncCorr1:BankCshrFuncCorrDiff1:BankCshrFuncCorrNoDiff1:BankCshrFuncFloat1:', 11, 'float', 'class:com.+.MappingToolBank'),
	(':BankCshrFuncDeclrDiff1:BankCshrFuncDeclrNoDiff1:BankCshrFuncCorrDiff1:BankCshrFuncCorrNoDiff1:', 12, 'totalmediaamnt', 'class:com.+.MappingToolBank'),
	(':BankCshrFuncDeclrDiff1:BankCshrFuncCorrDiff1:', 13, 'diff', 'class:com.+.MappingToolBank'),
	(':BankCshrFuncPickup1:', 11, 'pickup', 'text'),
	(':BankCshrFuncFloat1:BankCshrFuncPickup1:', 14, 'useme', 'checkbox'),
	(':BankCshrFuncTransferOfflineValues1:', 10, 'transfermediaamnt', 'text')) f(id, seq, field, type);
-- the check box of a media on the float and pickup forms posts t, what DeclarationUpdateAction books the media by
update formular_banking set input_values='select ''t''' where req_par like 'useme\_%';

-- the banking menu
insert into menu_banking (id, seq, label, href) values
('BankCshrFuncDeclrStart', 10, 'i18n:BankCshrFuncDeclrStart', 'formular.html?redirectClass=com.%2B.FlowControlBank&id=BankCshrFuncDeclrStart'),
('BankCshrFuncCorr1', 20, 'i18n:BankCshrFuncCorr1', 'formular.html?redirectClass=com.%2B.FlowControlBank&id=BankCshrFuncCorr1'),
('BankCshrFuncFloatStart', 30, 'i18n:BankCshrFuncFloatStart', 'formular.html?redirectClass=com.%2B.FlowControlBank&id=BankCshrFuncFloatStart'),
('BankCshrFuncPickupStart', 40, 'i18n:BankCshrFuncPickupStart', 'formular.html?redirectClass=com.%2B.FlowControlBank&id=BankCshrFuncPickupStart'),
('BankCshrFuncTransferOfflineValues1', 50, 'i18n:BankCshrFuncTransferOfflineValues1', 'formular.html?redirectClass=com.%2B.FlowControlBank&id=BankCshrFuncTransferOfflineValues1'),
('BankCshrFuncNewCshr1', 60, 'i18n:BankCshrFuncNewCshr1', 'formular.html?id=BankCshrFuncNewCshr1');

-- The cash office: options, the journal summary the reports filter by status, the reason codes
insert into configtpl (subapp, configkey, configvalue) values
	('banking', 'retentionperiodco', '0'), ('banking', 'autobalanceco', '0'), ('banking', 'showreportco', '0'),
	('banking', 'correctionreplaceco', '0');
-- the sign of a journal row in the sums of the cash-office summary: -1, or 0 for a statistical row and for a carry-forward
-- (86, 37), whose amount is the balance of the period closed before it, so the sums over the periods count each balance once
create function cshof_sign(rectype integer, bankfunctype integer) returns integer language sql immutable as $$
	select case when (rectype, bankfunctype) in ((12, 2), (12, 3), (12, 5), (80, 7), (80, 25), (81, 30), (81, 31), (85, 7), (85, 25), (85, 30),
		(85, 31), (86, 30), (86, 31), (86, 37)) then 0 when (rectype, bankfunctype) in ((12, 1), (81, 36), (85, 1), (85, 2), (86, 36)) then -1 else 1 end
$$;
create view cshof_summary_media as
	select journal_status, journal_period, medcurrnmbr, sum(cshof_sign(rectype, bankfunctype) * mediaamt) as mediaamt,
		sum(cshof_sign(rectype, bankfunctype) * baseamt) as baseamt from cshof_jrnl group by 1, 2, 3
	union all
	select journal_status, journal_period, medcurrnmbr, sum(cshof_sign(rectype, bankfunctype) * mediaamt), sum(cshof_sign(rectype, bankfunctype) * baseamt)
	from cshof_jrnl_history group by 1, 2, 3;
insert into cshof_rcod (reasoncodeid) values (0);

-- The cash-office account pages (reports whose subtotal per media carries its check-box for balancing.html,
-- correction.html, payin.html or payout.html) and the reports of the cash office and the cashiers
insert into menu_banking (id, seq, label, href, query, common_format, handlers)
select 'CBankCOAcc' || p || '1', null, 'i18n:CBankCOAcc' || p || '1', null,
	'select t1.medcurrnmbr, m.medcurrdesc, t1.baseamt, t1.mediaamt, t1.journal_status, t1.journal_period, t1.bankfunctype, t1.rectype, '
	|| '''1'' as coadmin, substring(m.currflags from 3 for 1) as autodeclare from cshof_jrnl t1 join media m on m.medcurrnmbr=t1.medcurrnmbr '
	|| 'where #filter# journal_period=''0''   and t1.journal_status<>''closed'' order by 1',
	'0 group;0;1 sum;1 sum;0 checkbox;0;0;0;0;0', 'com.+.Formatter:decposFormat,com.+.Formatter:correction'
from (values ('Balance'), ('Correct'), ('Payin'), ('Payout')) p(p);
insert into menu_banking (id, seq, label, href, query, common_format, handlers) values
('CBankCOreportsMedia', null, 'i18n:CBankCOreportsMedia',  null,
	'select t1.journal_period, t1.medcurrnmbr, m.medcurrdesc, t1.cshrnmbr, t1.journal_status, t1.datetime, t1.rectype, t1.bankfunctype, t1.reasoncodeid, t1.period, '
	|| 't1.mediaamt, t1.baseamt, t1.termnmbr from cshof_jrnl t1 join media m on m.medcurrnmbr=t1.medcurrnmbr where #filter# true '
	|| 'union select t1.journal_period, t1.medcurrnmbr, m.medcurrdesc, t1.cshrnmbr, t1.journal_status, t1.datetime, t1.rectype, t1.bankfunctype, t1.reasoncodeid, t1.period, '
	|| 't1.mediaamt, t1.baseamt, t1.termnmbr from cshof_jrnl_history t1 join media m on m.medcurrnmbr=t1.medcurrnmbr where #filter# true order by 2, 6',
	'0;0 group;0;0;0;7;4;4;0;0;1 sum;1 sum;0', 'com.+.report.CBankCOreportsMedia:reportFormat'),
('CBankCOreportsDetail', null, 'i18n:CBankCOreportsDetail', null,
	'select t1.journal_period, t1.datetime, t1.cshrnmbr, t1.medcurrnmbr, m.medcurrdesc, t1.baseamt from cshof_jrnl t1 join media m on m.medcurrnmbr=t1.medcurrnmbr '
	|| 'where #filter# t1.rectype=86 and t1.bankfunctype=37 order by 1, 4',
	'0;7;0;0;0;1 sum', 'com.+.Formatter:decposFormat,com.+.report.CBankCOreportsDetailCarryFwd:reportFormat'),
('CBankCshrLocked', 50, 'i18n:CBankCshrLocked', 'CBankCshrLocked.html',
	'select activepos, empnmbr, empname, case when activepos=32767 then ''i18n:locked'' else ''i18n:logged_in'' end as state from employee where #filter# activepos<>0 order by 1, 2',
	'0 group;0;0;4', 'com.+.report.CBankCshrLockedRep:reportFormat'),
('CashierXPeriodsSummary', 60, 'i18n:CashierXPeriodsSummary', 'CashierXPeriodsSummary.html',
	'select s.key, s.empname, r.counter+1 as media, m.medcurrdesc, s.period, r.cntmediaamnt, r.cntmediabasis, r.chgmediaamnt, r.chgmediabasis, r.mediaamnt, r.mediabasis, '
	|| 'r.debitmediaamnt, r.debitmediabasis, r.pickupmediaamnt, r.pickupmediabasis, 0, 0, 0, 0, r.counter+1 as medcurrnmbr from cashbal s join cashbal_remain r on r.key=s.key and r.period=s.period '
	|| 'join media m on m.medcurrnmbr=r.counter+1 where #filter# m.used=''1'' order by 1, 5, 3',
	'0 group;0 CashierX.html;0;0;0;1 sum;1 sum;1 sum;1 sum;1 sum;1 sum;1 sum;1 sum;1 sum;1 sum;0;0;0;0;0', 'com.+.report.CashierPeriodsSummary:reportFormat');
insert into menu_banking (id, seq, label, href, query, common_format, handlers)
select 'CBankCOreportsDetail' || p, null, 'i18n:CBankCOreportsDetail' || p, null,
	'select t1.journal_period, t1.datetime, t1.cshrnmbr, t1.medcurrnmbr, m.medcurrdesc, t1.mediaamt, t1.baseamt, t1.rectype, t1.bankfunctype, t1.reasoncodeid, t1.reasoncodedesc '
	|| 'from cshof_jrnl t1 join media m on m.medcurrnmbr=t1.medcurrnmbr where #filter# t1.rectype=85 and t1.bankfunctype=' || t || ' order by 1, 4, 2',
	'0;7;0;0;0;1 sum;1 sum;4;4;0;0', 'com.+.Formatter:decposFormat'
from (values ('Correction', 35), ('Payin', 3), ('Payout', 2)) p(p, t);
insert into menu_banking (id, seq, label, href) values
('CBankCOAccBalance', 100, 'i18n:CBankCOAccBalance1', 'formular.html?redirectClass=com.%2B.FlowControlCashoffice&id=CBankCOAccBalance1'),
('CBankCOAccCorrect', 110, 'i18n:CBankCOAccCorrect1', 'formular.html?redirectClass=com.%2B.FlowControlCashoffice&id=CBankCOAccCorrect1'),
('CBankCOAccPayin', 120, 'i18n:CBankCOAccPayin1', 'formular.html?redirectClass=com.%2B.FlowControlCashoffice&id=CBankCOAccPayin1'),
('CBankCOAccPayout', 130, 'i18n:CBankCOAccPayout1', 'formular.html?redirectClass=com.%2B.FlowControlCashoffice&id=CBankCOAccPayout1'),
('BankCOAdminReasoncodes', 140, 'i18n:BankCOAdminReasoncodes', 'formular.html?id=BankCOAdminReasoncodes&reasoncodeid=0'),
('BankResetPeriods', 150, 'i18n:BankResetPeriods', 'formular.html?id=BankResetPeriods');

-- The account pages as forms (their report inside): the media checked go to balancing.html, correction.html,
-- payin.html or payout.html, the last three with the open journal period
insert into formular_banking (id, seq, req_par, input_type, input_value, input_values, show, fjs, store) values
(':CBankCOAccCorrect1:CBankCOAccPayin1:CBankCOAccPayout1:', 1, 'journal_period', 'hidden', '0', null, null, null, null),
(':CBankCOAccBalance1:', 90, 'button_balancing', 'submit', 'balancing.html', null, null, null, null),
(':CBankCOAccCorrect1:', 90, 'button_correction', 'submit', 'correction.html', null, null, null, null),
(':CBankCOAccPayin1:', 90, 'button_payin', 'submit', 'payin.html', null, null, null, null),
(':CBankCOAccPayout1:', 90, 'button_payout', 'submit', 'payout.html', null, null, null, null);

-- The cash-office forms that balancing.html, correction.html, payin.html and payout.html lead to: the fields of the
-- chosen media (MappingToolBank hides the others), their amounts from the account page (Formatter)
insert into formular_banking (id, seq, req_par, input_type, input_value, input_values, show, fjs, store) values
(':BankCObalance1:BankCOcorrect1:BankCOpayin1:BankCOpayout1:', 1, 'empnmbr', 'hidden', 'class:com.+.MappingToolBank', null, null, null, null),
(':BankCOcorrect1:BankCOpayin1:BankCOpayout1:', 2, 'journal_period', 'hidden', null, null, null, null, null),
(':BankCOcorrect1:', 3, 'addontop', 'SELECT', '0', 'select 0, ''i18n:add'' union select 1, ''i18n:replace'' order by 1', null, null, null),
(':BankCObalance1:', 90, 'button_balance', 'submit', 'balanceUpdate.html', null, 'class:com.+.Formatter', null, null),
(':BankCOcorrect1:', 90, 'button_correct', 'submit', 'correctUpdate.html', null, null, null, null),
(':BankCOpayin1:', 90, 'button_payin', 'submit', 'payinUpdate.html', null, null, null, null),
(':BankCOpayout1:', 90, 'button_payout', 'submit', 'payoutUpdate.html', null, null, null, null),
(':BankCObalance1:BankCOcorrect1:BankCOpayin1:BankCOpayout1:', 99, 'button_quit', 'submit', 'quit.html', null, null, null, null),
(':BankCOAdminReasoncodes:', 1, 'reasoncodeid', 'text', null, null, null, null, 'cshof_rcod.reasoncodeid:key'),
(':BankCOAdminReasoncodes:', 90, 'picl', 'submit', 'BrowseHelper.html?direction=prev', null, 'class:com.+.BrowseHelper', null, null),
(':BankCOAdminReasoncodes:', 91, 'picr', 'submit', 'BrowseHelper.html?direction=next', null, 'class:com.+.BrowseHelper', null, null),
(':BankCOAdminReasoncodes:', 92, 'button_save', 'submit', 'BankCOAdminReasoncodesSave.html', null, null, null, null),
(':BankResetPeriods:', 1, 'resetcommand', 'SELECT', null,
	'select ''reset_cashier'', ''i18n:reset_cashier'' union all select ''reset_cashoffice'', ''i18n:reset_cashoffice''', null, null, null),
(':BankResetPeriods:', 90, 'button_reset', 'submit', 'ResetPeriods.html', null, null, null, null);
insert into formular_banking (id, seq, req_par, input_type, input_value, input_values, show, fjs, store)
select f.id, f.seq * 100 + m, f.field || '_' || m, f.type, replace(f.value, '$m$', m::text), replace(f.vals, '$m$', m::text), 'class:com.+.MappingToolBank', null, null
from generate_series(1, 32) m, (values
	(':BankCObalance1:', 10, 'realmediaamntlocal', 'hidden', 'class:com.+.Formatter', null),
	(':BankCObalance1:', 11, 'realmediaamntbase', 'hidden', 'class:com.+.Formatter', null),
	(':BankCObalance1:BankCOcorrect1:BankCOpayin1:BankCOpayout1:', 12, 'totalmediaamnt', 'text:disabled', 'class:com.+.Formatter', null),
	(':BankCOcorrect1:BankCOpayin1:BankCOpayout1:', 13, 'enteredmediaamnt', 'text', null, null),
	(':BankCOcorrect1:BankCOpayin1:BankCOpayout1:', 14, 'reasoncode', 'SELECT', null, 'select reasoncodeid, reasoncodeid from cshof_rcod order by 1'),
	(':BankCOcorrect1:BankCOpayin1:BankCOpayout1:', 15, 'reasoncodenew', 'text', null, null),
	(':BankCObalance1:BankCOcorrect1:BankCOpayin1:BankCOpayout1:', 16, 'medcurrflag', 'hidden', 'select medcurrflag from media where medcurrnmbr=$m$', null),
	(':BankCObalance1:BankCOcorrect1:BankCOpayin1:BankCOpayout1:', 17, 'drateexchg', 'hidden', 'select drateexchg from media where medcurrnmbr=$m$', null),
	(':BankCOcorrect1:BankCOpayin1:BankCOpayout1:', 18, 'DECPOS', 'hidden', 'select decpos from media where medcurrnmbr=$m$', null),
	(':BankCOcorrect1:BankCOpayin1:BankCOpayout1:', 19, 'roundmethod', 'hidden', 'select roundmethod from media where medcurrnmbr=$m$', null),
	(':BankCObalance1:BankCOcorrect1:BankCOpayin1:BankCOpayout1:', 20, 'denomlist', 'text:noParam', null,
		'formular.html?id=BankCshrFuncDeclrDenom1&medcurrnmbr=$m$')) f(id, seq, field, type, value, vals);
-- the denomination count of a media (DenomsUpdateAction), opened by the link denomlist_<m> that the cash-office forms show
-- for a media with a denomination list: one line per note and coin of the media (its rows of media_denoms with an amount,
-- the amount in minor units of the media) and its count
insert into formular_banking (id, seq, req_par, input_type, input_value, input_values, show, fjs, store) values
(':BankCshrFuncDeclrDenom1:', 1, 'medcurrnmbr', 'hidden', null, null, null, null, null),
(':BankCshrFuncDeclrDenom1:', 2, 'decpos', 'hidden', 'select decpos from media where medcurrnmbr::text=''$medcurrnmbr$''', null, null, null, null),
(':BankCshrFuncDeclrDenom1:', 3, 'rtlstoreid', 'hidden', 'select value from storedata where index=1', null, null, null, null),
(':BankCshrFuncDeclrDenom1:', 4, 'empnmbr', 'hidden', 'class:com.+.MappingToolBank', null, null, null, null),
(':BankCshrFuncDeclrDenom1:', 5, 'number', 'hidden', 'select count(*) from media_denoms where medcurrnmbr::text=''$medcurrnmbr$'' and denomamnt is not null', null, null, null, null),
(':BankCshrFuncDeclrDenom1:', 90, 'button_save', 'submit', 'DenomsUpdateAction.html', null, null, null, null);
insert into formular_banking (id, seq, req_par, input_type, input_value, input_values, show, fjs, store)
select ':BankCshrFuncDeclrDenom1:', 10 + 4 * n + f.seq, f.field || '_' || n, f.type,
	'select ' || f.value || ' from media_denoms where medcurrnmbr::text=''$medcurrnmbr$'' and denomamnt is not null order by denomnmbr offset ' || (n - 1) || ' limit 1',
	null, 'select 1 from media_denoms where medcurrnmbr::text=''$medcurrnmbr$'' and denomamnt is not null offset ' || (n - 1), null, null
from generate_series(1, 15) n, (values
	(0, 'denomnmbr', 'hidden', 'denomnmbr'),
	(1, 'realdenomamnt', 'hidden', 'round(denomamnt * 10 ^ (select decpos from media where medcurrnmbr::text=''$medcurrnmbr$'' limit 1))'),
	(2, 'denomamnt', 'text:noParam', 'denomamnt'),
	(3, 'enteramnt', 'text', null)) f(seq, field, type, value);

-- the cash-office totals per media: by bank function (CBankCOreportsMediaTotal, with showall=1 also one report per
-- function, CBankCOreportsMediaTotal<function>) and the overview of the periods
insert into menu_banking (id, seq, label, href, query, common_format, handlers) values
('CBankCOreportsMediaTotal', null, 'i18n:CBankCOreportsMediaTotal', null,
	'select t1.journal_period, t1.medcurrnmbr, m.medcurrdesc, t1.journal_status, sum(case when t1.bankfunctype=0 then t1.mediaamt else 0 end) as amt0, sum(case when t1.bankfunctype=0 then t1.baseamt else 0 end) as base0, sum(case when t1.bankfunctype=1 then t1.mediaamt else 0 end) as amt1, sum(case when t1.bankfunctype=1 then t1.baseamt else 0 end) as base1, sum(case when t1.bankfunctype=2 then t1.mediaamt else 0 end) as amt2, sum(case when t1.bankfunctype=2 then t1.baseamt else 0 end) as base2, sum(case when t1.bankfunctype=3 then t1.mediaamt else 0 end) as amt3, sum(case when t1.bankfunctype=3 then t1.baseamt else 0 end) as base3, sum(case when t1.bankfunctype=7 then t1.mediaamt else 0 end) as amt7, sum(case when t1.bankfunctype=7 then t1.baseamt else 0 end) as base7, sum(case when t1.bankfunctype=17 then t1.mediaamt else 0 end) as amt17, sum(case when t1.bankfunctype=17 then t1.baseamt else 0 end) as base17, sum(case when t1.bankfunctype=25 then t1.mediaamt else 0 end) as amt25, sum(case when t1.bankfunctype=25 then t1.baseamt else 0 end) as base25, sum(case when t1.bankfunctype=26 then t1.mediaamt else 0 end) as amt26, sum(case when t1.bankfunctype=26 then t1.baseamt else 0 end) as base26, sum(case when t1.bankfunctype=30 then t1.mediaamt else 0 end) as amt30, sum(case when t1.bankfunctype=30 then t1.baseamt else 0 end) as base30, sum(case when t1.bankfunctype=31 then t1.mediaamt else 0 end) as amt31, sum(case when t1.bankfunctype=31 then t1.baseamt else 0 end) as base31, sum(case when t1.bankfunctype=35 then t1.mediaamt else 0 end) as amt35, sum(case when t1.bankfunctype=35 then t1.baseamt else 0 end) as base35, sum(case when t1.bankfunctype=36 then t1.mediaamt else 0 end) as amt36, sum(case when t1.bankfunctype=36 then t1.baseamt else 0 end) as base36, sum(case when t1.bankfunctype=37 then t1.mediaamt else 0 end) as amt37, sum(case when t1.bankfunctype=37 then t1.baseamt else 0 end) as base37 from cshof_jrnl t1 join media m on m.medcurrnmbr=t1.medcurrnmbr where #filter# true group by 1, 2, 3, 4 order by 2, 1',
	'0;0 group;0;0;1 sum;1 sum;1 sum;1 sum;1 sum;1 sum;1 sum;1 sum;1 sum;1 sum;1 sum;1 sum;1 sum;1 sum;1 sum;1 sum;1 sum;1 sum;1 sum;1 sum;1 sum;1 sum;1 sum;1 sum;1 sum;1 sum', 'com.+.report.CBankCOreportsMediaTotal:reportFormat,com.+.Formatter:correction'),
('CBankCOreportsMediaOverview', null, 'i18n:CBankCOreportsMediaOverview', null,
	'select t1.journal_period, t1.medcurrnmbr, m.medcurrdesc, t1.journal_status, 0, t1.mediaamt, t1.baseamt, 0 as rectype, 0 as bankfunctype '
	|| 'from cshof_summary_media t1 join media m on m.medcurrnmbr=t1.medcurrnmbr where #filter# true order by 2, 1',
	'0;0 group;0;0;0;1 sum;1 sum;0;0', 'com.+.report.CBankCOreportsMediaOverview:reportFormat');
insert into menu_banking (id, seq, label, href, query, common_format, handlers)
select 'CBankCOreportsMediaTotal' || t, null, 'i18n:CBankCOreportsMediaTotal' || t, null,
	'select t1.journal_period, t1.medcurrnmbr, m.medcurrdesc, t1.baseamt, t1.mediaamt, t1.bankfunctype, t1.rectype from cshof_jrnl t1 '
	|| 'join media m on m.medcurrnmbr=t1.medcurrnmbr where #filter# t1.bankfunctype=' || t || ' order by 2, 1',
	'0;0 group;0;1 sum;1 sum;0;0', 'com.+.Formatter:decposFormat'
from unnest(array[39, 36, 35, 34, 30, 4, 3, 2, 1]) t;

-- the cashier reports the links of CashierXPeriodsSummary open (report.CashierPeriodsSummary): the whole cashier
-- (CashierX, float rows) and one pre-declared period (CashierXcashbalPeriod, period_ge/le); t3 is the row of
-- cashbal, so the filters t3.empnmbr_ge/le of the declaration's forward apply too
insert into menu_banking (id, seq, label, href, query, common_format, handlers)
select id, null, 'i18n:' || id, null,
	'select * from (select s.empnmbr, s.empname, s.period, r.counter+1 as media, m.medcurrdesc, r.cntmediaamnt, r.chgmediaamnt, r.mediaamnt, '
	|| 'r.debitmediaamnt, r.pickupmediaamnt from cashbal s join cashbal_remain r on r.key=s.key and r.period=s.period '
	|| 'join media m on m.medcurrnmbr=r.counter+1 where m.used=''1'') t3 where #filter# true order by 1, 3, 4',
	'0 group;0;0 group;0;0;1 sum;1 sum;1 sum;1 sum;1 sum', 'com.+.report.CashierX:reportFormat'
from (values ('CashierX'), ('CashierXcashbalPeriod')) x(id);

-- the reason code form names its key: the result page of its Save links back to the code it stored (BrowseHelper needs it)
update formular_banking set input_value='select $reasoncodeid$' where id=':BankCOAdminReasoncodes:' and req_par='reasoncodeid';
-- the cash-office reports of report.ReportFormatter's filter classes are the open journal, "union", the closed one
-- (a journal_status_eq of Open keeps the part before "union", closed the part after it)
update menu_banking set query = substring(query from '^(.*) order by ') || ' union ' || replace(substring(query from '^(.*) order by '), 'from cshof_jrnl t1', 'from cshof_jrnl_history t1')
	|| substring(query from '( order by .*)$') where id in ('CBankCOreportsDetail', 'CBankCOreportsMediaTotal');
update menu_banking set query = replace(substring(query from '^(.*) order by '), '#filter# true', '#filter# t1.journal_status<>''closed''') || ' union '
	|| replace(substring(query from '^(.*) order by '), '#filter# true', '#filter# t1.journal_status=''closed''') || substring(query from '( order by .*)$') where id='CBankCOreportsMediaOverview';
-- the overview of the cash-office periods is a menu entry beside the cash-office pages
update menu_banking set seq=135, href='CBankCOreportsMediaOverview.html?redirectClass=com.%2B.report.Redirector' where id='CBankCOreportsMediaOverview';
-- and so are the cash-office totals per media and bank function and the carried-forward balances
update menu_banking set seq=136, href='CBankCOreportsMediaTotal.html?redirectClass=com.%2B.report.Redirector' where id='CBankCOreportsMediaTotal';
update menu_banking set seq=137, href='CBankCOreportsDetail.html?redirectClass=com.%2B.report.Redirector' where id='CBankCOreportsDetail';

-- the amounts, the reason code and the denomination counts typed in the banking forms: a value that is no number comes back as the field's error
insert into datatypes_banking (colnames, datatype) values (':enteredmediaamnt:float:pickup:transfermediaamnt:', 'numeric'), (':reasoncodeid:enteramnt:', 'integer');
