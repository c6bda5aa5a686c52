-- storemgnt: discounts, coupons, shelf labels (issue 13) and keyboard layouts, remote commands, data
-- export/import (issue 14). Tables that master data also uses (plu, sku, dept, media, tcf) are created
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

-- POS keyboards (issue 14): the layouts (InitKeyBoard.html loads or deletes one, Key.html saves one sent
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
