-- commonpt: invoices and credit notes of the POS transactions, their signature chain, the invoice PDF
-- copies and SAF-T (loaded after schema.sql).

-- customers of the invoices (custnmbr is bound as text by the code)
create table customer (
	custnmbr  text primary key,
	custname  text,
	caddr2    text,
	caddr4    text,
	caddr6    text,
	caddr7    text,
	comment   text,
	taxnumber text
);

-- the last signed document of each doctype: its number and hash, which the next one chains on
create table last_srv_invoice_hash (
	doctype  integer primary key,
	serie    integer,
	sequence integer,
	hash     text
);

-- the SAF-T files per year, as the list page shows them (SAFTPTv2RecordsHelper refills it)
create table saft_reports_log (
	year   integer,
	file   text,
	action text
);

insert into configtpl (subapp, configkey, configvalue) values
	('commonpt', 'save_invoices_path', '/home/tplinux/invoices'),
	('commonpt', 'save_invoices_to_file', '1'),
	('postgresql', 'KEEP_DAYS_PERIOD_1', '30'),
	('commonpt', 'saftptv2_files_folder', '/home/tplinux/webapp/commonpt/saft'),
	('commonpt', 'saftptv2_files_prefix', 'SAFT_'),
	('commonpt', 'saftptv2_files_suffix', '.xml'),
	('commonpt', 'saftptv2_action_create', 'i18n:create'),
	('commonpt_saft', 'saft_region_config', 'PT'),
	('commonpt_saft', 'saft_tax_level_0', '23'),
	('commonpt_saft', 'saft_tax_level_1', '13'),
	('commonpt_saft', 'saft_tax_level_2', '6'),
	('commonpt_saft', 'saft_tax_level_3', null),
	('commonpt_saft', 'saft_tax_code_0', 'NOR'),
	('commonpt_saft', 'saft_tax_code_1', 'INT'),
	('commonpt_saft', 'saft_tax_code_2', 'RED'),
	('commonpt_saft', 'saft_tax_code_3', 'ISE');

-- The tables of one business date: the POS journal of its transactions (ejheader, ejitems: one row
-- per sold line, amounts in cents, itmz the tax group 0-3 of the SAF-T configuration) and the
-- documents issued for them (invoices, their lines and tax-group totals, the signatures).
create function create_commonpt_tables(p_bdate integer) returns void language plpgsql as $$
begin
	execute format('create table if not exists %I (termnmbr integer, transnmbr integer, custnmbr integer, primary key (termnmbr, transnmbr))', 'ejheader' || p_bdate);
	execute format('create table if not exists %I (termnmbr integer, transnmbr integer, linenmbr integer, plunmbr text, pludesc text, qty integer,'
		' price bigint, amtsold bigint, amtdisc bigint default 0, itmz integer default 0)', 'ejitems' || p_bdate);
	execute format('create table if not exists %I (termnmbr integer, transnmbr integer, invtermnmbr integer, invnmbr integer, timestamp bigint,'
		' clientvatnmbr bigint, clientname text, clientaddr text, zip_code text, clientcomment text, caddr6 text, caddr7 text,'
		' post_void boolean, partitial_invoice boolean, doctype integer, printchars text, primary key (termnmbr, transnmbr, doctype))', 'invoices' || p_bdate);
	execute format('create table if not exists %I (termnmbr integer, transnmbr integer, doctype integer, invnmbr integer, linenmbr integer,'
		' plunmbr text, pludesc text, qty integer, price bigint, amtsold bigint, sumamtdisc bigint, itmz integer)', 'invoicesitems' || p_bdate);
	execute format('create table if not exists %I (termnmbr integer, transnmbr integer, doctype integer, invnmbr integer, itmz integer, amount bigint)',
		'invoicesitmz' || p_bdate);
	execute format('create table if not exists %I (termnmbr integer, transnmbr integer, timestamp bigint, doctype text, serie integer,'
		' sequence integer, hash text)', 'transaction_hash' || p_bdate);
end $$;

-- a new business date gets its tables
create function businessdate_commonpt_tables() returns trigger language plpgsql as $$
begin
	perform create_commonpt_tables(new.bdate);
	return new;
end $$;
create trigger commonpt_tables after insert on businessdate for each row execute function businessdate_commonpt_tables();
select create_commonpt_tables(bdate) from businessdate;

-- doctype of the invoice of a transaction: 1 for a sale, 2 for a refund (negative total); a
-- transaction that is not in the journal has none
create function get_invoice_type(p_bdate integer, p_term integer, p_trans integer) returns integer language plpgsql as $$
declare
	found_ boolean;
	total bigint;
begin
	execute format('select exists (select 1 from %I where termnmbr = $1 and transnmbr = $2)', 'ejheader' || p_bdate) into found_ using p_term, p_trans;
	if not found_ then
		raise exception 'transaction %/% of business date % not found', p_term, p_trans, p_bdate;
	end if;
	execute format('select coalesce(sum(amtsold - amtdisc), 0) from %I where termnmbr = $1 and transnmbr = $2', 'ejitems' || p_bdate)
		into total using p_term, p_trans;
	return case when total < 0 then 2 else 1 end;
end $$;

-- the next number of a doctype: one after the last signed one, so the series has no gap
create function get_new_invoice_number(p_doctype integer) returns integer language sql as $$
	select coalesce(max(sequence), 0) + 1 from last_srv_invoice_hash where doctype = p_doctype
$$;

-- the lines of the invoice (doctype < 3) of a transaction, from its journal lines
create function create_invoice_items(p_bdate integer, p_term integer, p_trans integer) returns integer language plpgsql as $$
declare
	n integer;
begin
	execute format('insert into %I (termnmbr, transnmbr, doctype, invnmbr, linenmbr, plunmbr, pludesc, qty, price, amtsold, sumamtdisc, itmz)'
		' select e.termnmbr, e.transnmbr, i.doctype, i.invnmbr, e.linenmbr, e.plunmbr, e.pludesc, e.qty, e.price, e.amtsold, e.amtdisc, e.itmz'
		' from %I e join %I i on i.termnmbr = e.termnmbr and i.transnmbr = e.transnmbr and i.doctype < 3'
		' where e.termnmbr = $1 and e.transnmbr = $2 order by e.linenmbr', 'invoicesitems' || p_bdate, 'ejitems' || p_bdate, 'invoices' || p_bdate)
		using p_term, p_trans;
	get diagnostics n = row_count;
	return n;
end $$;

-- the totals per tax group of the invoice of a transaction
create function create_invoice_itmz(p_bdate integer, p_term integer, p_trans integer) returns integer language plpgsql as $$
declare
	n integer;
begin
	execute format('insert into %I (termnmbr, transnmbr, doctype, invnmbr, itmz, amount)'
		' select termnmbr, transnmbr, doctype, invnmbr, itmz, sum(amtsold - sumamtdisc) from %I'
		' where termnmbr = $1 and transnmbr = $2 and doctype < 3 group by termnmbr, transnmbr, doctype, invnmbr, itmz',
		'invoicesitmz' || p_bdate, 'invoicesitems' || p_bdate) using p_term, p_trans;
	get diagnostics n = row_count;
	return n;
end $$;

create function get_number_of_invoice_items(p_bdate integer, p_term integer, p_trans integer) returns integer language plpgsql as $$
declare
	n integer;
begin
	execute format('select count(*) from %I where termnmbr = $1 and transnmbr = $2 and doctype < 3', 'invoicesitems' || p_bdate)
		into n using p_term, p_trans;
	return n;
end $$;

-- the lines of a credit note: those of the invoice it cancels, under the credit note's doctype and number
create function create_creditnote_items(p_bdate integer, p_term integer, p_trans integer, p_srcdoctype integer, p_invnmbr integer)
returns integer language plpgsql as $$
declare
	n integer;
begin
	execute format('insert into %I (termnmbr, transnmbr, doctype, invnmbr, linenmbr, plunmbr, pludesc, qty, price, amtsold, sumamtdisc, itmz)'
		' select termnmbr, transnmbr, doctype + 2, $4, linenmbr, plunmbr, pludesc, qty, price, amtsold, sumamtdisc, itmz from %1$I'
		' where termnmbr = $1 and transnmbr = $2 and doctype = $3 order by linenmbr', 'invoicesitems' || p_bdate)
		using p_term, p_trans, p_srcdoctype, p_invnmbr;
	get diagnostics n = row_count;
	return n;
end $$;

create function create_creditnote_itmz(p_bdate integer, p_term integer, p_trans integer, p_srcdoctype integer, p_invnmbr integer)
returns integer language plpgsql as $$
declare
	n integer;
begin
	execute format('insert into %I (termnmbr, transnmbr, doctype, invnmbr, itmz, amount)'
		' select termnmbr, transnmbr, doctype + 2, $4, itmz, amount from %1$I where termnmbr = $1 and transnmbr = $2 and doctype = $3',
		'invoicesitmz' || p_bdate) using p_term, p_trans, p_srcdoctype, p_invnmbr;
	get diagnostics n = row_count;
	return n;
end $$;

-- the name of the PDF of the newest document of a transaction, e.g. FAC1_12 or CRN3_4
create function get_invoice_number(p_bdate integer, p_term integer, p_trans integer) returns text language plpgsql as $$
declare
	name text;
begin
	execute format('select case when doctype < 3 then ''FAC'' else ''CRN'' end || doctype || ''_'' || invnmbr from %I'
		' where termnmbr = $1 and transnmbr = $2 order by doctype desc limit 1', 'invoices' || p_bdate) into name using p_term, p_trans;
	return name;
end $$;

-- the document (invoice or credit note) of a transaction, one row per line, for the invoice PDF
create function invoice_document(p_bdate integer, p_term integer, p_trans integer, p_doctype integer)
returns table (doctype integer, invnmbr integer, docdate text, clientname text, clientvatnmbr bigint, clientaddr text, zip_code text,
	printchars text, linenmbr integer, pludesc text, qty integer, amount numeric) language plpgsql as $$
begin
	return query execute format('select i.doctype, i.invnmbr, to_char(to_timestamp(i.timestamp), ''YYYY-MM-DD HH24:MI''), i.clientname,'
		' i.clientvatnmbr, i.clientaddr, i.zip_code, i.printchars, l.linenmbr, l.pludesc, l.qty, round((l.amtsold - l.sumamtdisc) / 100.0, 2)'
		' from %I i join %I l on l.termnmbr = i.termnmbr and l.transnmbr = i.transnmbr and l.doctype = i.doctype'
		' where i.termnmbr = $1 and i.transnmbr = $2 and i.doctype = $3 order by l.linenmbr', 'invoices' || p_bdate, 'invoicesitems' || p_bdate)
		using p_term, p_trans, p_doctype;
end $$;

-- the report that gives the invoice PDF its rows (commonpt/InvoiceDoc.html, see the sitemap), followed by the layout texts
-- that are not empty (logo, header, middle and footer lines) in their order (ReportTool; the logo only where its file exists)
insert into menu_commonpt (id, label, query, handlers) values ('InvoiceDoc', 'i18n:Invoice',
	'select * from invoice_document($mybdate$, $termnmbr$, $mytransnmbr$, $doctype$)', 'com.+.ReportTool:invoiceDoc');
insert into menu_commonpt (id, label, query, handlers) values ('InvoiceLayout', 'i18n:Invoice layout',
	'select param, seq, description from invoices_config where description <> '''' order by param, seq', 'com.+.ReportTool:invoiceLayout');

-- the form of the invoice jobs: a transaction (business date, terminal, transaction number), the customer of a
-- new invoice, and one button per job
insert into formular_commonpt (id, seq, req_par, input_type, input_value, show) values
	(':Invoice:', 1, 'mybdate', 'text', 'select bdate from businessdate where period is null', ''),
	(':Invoice:', 2, 'termnmbr', 'text', null, ''),
	(':Invoice:', 3, 'mytransnmbr', 'text', null, ''),
	(':Invoice:', 4, 'mycustnmbr', 'text', null, ''),
	(':Invoice:', 5, 'mycustfiscalnmbr', 'text', null, ''),
	(':Invoice:', 6, 'mycustname', 'text', null, ''),
	(':Invoice:', 7, 'mycustaddr', 'text', null, ''),
	(':Invoice:', 8, 'mycustzipcode', 'text', null, ''),
	(':Invoice:', 10, 'NewInvoice', 'submit', 'NewInvoice.html', ''),
	(':Invoice:', 11, 'ExistentInvoice', 'submit', 'ExistentInvoice.html', ''),
	(':Invoice:', 12, 'CreditNote', 'submit', 'CreditNote.html', ''),
	(':Invoice:', 13, 'CreditNoteReprint', 'submit', 'CreditNoteReprint.html', '');

-- the SAF-T configuration form (SAFTConfigPersistAction stores it; a level it stored as null, 0, shows as 0)
insert into formular_commonpt (id, seq, req_par, input_type, input_value, show)
	select ':SaftConfig:', row_number() over (order by configkey), configkey, 'text',
		'select ' || case when configkey like 'saft_tax_level_%' then 'coalesce(configvalue, ''0'')' else 'configvalue' end
		|| ' from configtpl where subapp = ''commonpt_saft'' and configkey = ''' || configkey || '''', ''
	from configtpl where subapp = 'commonpt_saft';
insert into formular_commonpt (id, seq, req_par, input_type, input_value, show) values
	(':SaftConfig:', 20, 'SaftConfig', 'submit', 'SaftConfig.html', '');

insert into menu_commonpt (id, seq, label, href) values
	('Invoice', 1, 'i18n:Invoices', 'formular.html?id=Invoice'),
	('SaftConfig', 2, 'i18n:SAF-T configuration', 'formular.html?id=SaftConfig'),
	('saft', 3, 'i18n:SAF-T files', 'class:com.+.saft.SAFTPTv2RecordsHelper');
-- the SAF-T files per year (SaftFile.html?year=<year> gives the file of a year, create=yes makes it again): the file and
-- the action (its text by the i18n rule) link to the file of their row's year (SAFTPTv2RecordsHelper)
insert into menu_commonpt (id, label, query, common_format, handlers) values ('Csaftptv2', 'i18n:SAF-T files', 'select year, file, action from saft_reports_log order by year',
	'0;0 SaftFile.html;4 SaftFile.html?create=yes', 'com.+.saft.SAFTPTv2RecordsHelper:saft');

-- The invoice print layout texts (form InvoiceParam, hooks of formular -> InvoicesConfigHelper, table invoices_config)
insert into formular_commonpt (id, seq, req_par, input_type, input_value, show, store)
	select ':InvoiceParam:', n, f, 'text', 'class:com.+.formular', '', 'class:com.+.formular'
	from unnest(array['logo', 'logoWidth', 'logoHeight', 'headerline1', 'headerline2', 'headerline3', 'headerline4', 'headerline5',
		'headerline6', 'middleline1', 'middleline2', 'middleline3', 'middleline4', 'middleline5', 'middleline6', 'middleline7',
		'middleline8', 'middleline9', 'middleline10', 'middleline11', 'middleline12', 'footerline1', 'footerline2', 'footerline3',
		'footerline4']) with ordinality as t(f, n);
insert into formular_commonpt (id, seq, req_par, input_type, input_value, show) values
	(':InvoiceParam:', 30, 'InvoiceParamSave', 'submit', 'InvoiceParamSave.html', '');

-- The discount wizard (form DiscWiz): the PLUs, the promotions and groups, and the discount rules, item
-- qualifiers and links it writes (storemgnt's discount tables; made here when missing)
create table if not exists plu (plunmbr text primary key);
alter table plu add column if not exists pludesc text, add column if not exists price1 bigint default 0;
create table if not exists disc_pro (promotion_id varchar(20) primary key, description text default '');
create table if not exists disc_gq (groupqualifier_id varchar(20) primary key, typecode text default '', description text default '');
create table if not exists disc_rul (ruleidentifier_id varchar(20) not null, ruletypecode_id integer not null, description text default '',
	primary key (ruletypecode_id, ruleidentifier_id));
create table if not exists disc_rulqd (sequencenumber integer not null, ruleidentifier_id varchar(20) not null, ruletypecode_id integer not null,
	typecode text default '%', qty bigint default 0, discvalue bigint default 0, pos_print_message text default '', pos_display_message text default '');
create table if not exists disc_iq (itemqualifier_id varchar(20) primary key, description text default '');
create table if not exists disc_iqd (itemqualifier_id varchar(20) not null, sequencenumber integer not null, typecode text default 'plu',
	description text default '', beginnumber text default '0', endnumber text default '0', primary key (itemqualifier_id, sequencenumber));
create table if not exists disc_lin (discountlink_id varchar(20) primary key, linkdescription text default '', itemqualifier_id varchar(20),
	ruletypecode_id integer, ruleidentifier_id varchar(20), promotion_id varchar(20) default '', groupqualifier_id varchar(20) default '',
	tier_id integer, total integer default 0);
alter table disc_lin add column if not exists retailstore_id integer, add column if not exists activated bit(1),
	add column if not exists priority integer, add column if not exists quantity integer, add column if not exists is_indirect bit(1),
	add column if not exists check_server bit(1), add column if not exists maxtimespan integer;
create sequence if not exists id_rule;
create sequence if not exists id_item;
create sequence if not exists id_link;
insert into formular_commonpt (id, seq, req_par, input_type, input_value, input_values, show, store) values
	(':DiscWiz:', 1, 'promoid', 'SELECT', null, 'select promotion_id, promotion_id || '' '' || description from disc_pro order by 1', '', null),
	(':DiscWiz:', 2, 'groupid', 'SELECT', null, 'select groupqualifier_id, groupqualifier_id || '' '' || description from disc_gq order by 1', '', null),
	(':DiscWiz:', 3, 'disctype', 'hidden', 'F', null, '', null),
	(':DiscWiz:', 4, 'displaymsg', 'text', null, null, '', null),
	(':DiscWiz:', 5, 'receiptmsg', 'text', null, null, '', null);
insert into formular_commonpt (id, seq, req_par, input_type, input_value, show, store)
	select ':DiscWiz:', 10 * n + k, f || '_' || n, case when f in ('pludesc', 'price') then 'text:disabled' when f = 'xplunmbr' then 'text:callSelf' else 'text' end,
		case when f in ('pludesc', 'price') then 'class:com.+.formular' end, '', case when f = 'discprice' then 'class:com.+.formular' end
	from generate_series(1, 3) as n, unnest(array['xplunmbr', 'pludesc', 'price', 'discprice']) with ordinality as t(f, k);
insert into formular_commonpt (id, seq, req_par, input_type, input_value, show) values
	(':DiscWiz:', 90, 'DiscWizSave', 'submit', 'DiscWizSave.html', '');

-- client activation, basic database and POS configuration: the install scripts of the clients and of the
-- two updates live in config_scripts_folder; each form asks for the authorization code
insert into configtpl (subapp, configkey, configvalue) values
	('commonpt', 'config_scripts_folder', '/home/tplinux/webapp/commonpt/DB/config'),
	('commonpt', 'config_db_install_script', 'dbconfig.sh'),
	('commonpt', 'config_pos_install_script', 'posconfig.sh'),
	('commonpt_config', 'config_activated_client', ''),
	('commonpt_config', 'config_number_of_pos', null);
insert into formular_commonpt (id, seq, req_par, input_type, input_value, input_values, show, store) values
	(':client_activation:', 1, 'client', 'SELECT', 'class:com.+.additionalconfig.ClientActivationHelper',
		'class:com.+.additionalconfig.ClientActivationHelper', '', 'class:com.+.additionalconfig.ClientActivationHelper'),
	(':client_activation:', 2, 'authorizationcode', 'text', null, null, '', null),
	(':client_activation:', 3, 'client_activationSave', 'submit', 'client_activationSave.html', null, '', null),
	(':basic_client_configuration:', 1, 'posnumber', 'text', null, null, '', null),
	(':basic_client_configuration:', 2, 'update_discount_tables', 'checkbox', null, null, '', null),
	(':basic_client_configuration:', 3, 'update_access_control_tables', 'checkbox', null, null, '', null),
	(':basic_client_configuration:', 4, 'update_basic_conf_tables', 'checkbox', null, null, '', null),
	(':basic_client_configuration:', 5, 'authorizationcode', 'text', null, null, '', null),
	(':basic_client_configuration:', 6, 'UpdateBasicClientConfiguration', 'submit', 'UpdateBasicClientConfiguration.html', null, '', null),
	(':basic_pos_configuration:', 1, 'posnumber', 'text', '0', null, '', null),
	(':basic_pos_configuration:', 2, 'update_pos_libs', 'checkbox', null, null, '', null),
	(':basic_pos_configuration:', 3, 'update_pos_matrix', 'checkbox', null, null, '', null),
	(':basic_pos_configuration:', 4, 'update_pos_ept_conf', 'checkbox', null, null, '', null),
	(':basic_pos_configuration:', 5, 'authorizationcode', 'text', null, null, '', null),
	(':basic_pos_configuration:', 6, 'UpdateBasicPOSConfiguration', 'submit', 'UpdateBasicPOSConfiguration.html', null, '', null);

-- back-office export of the PLU movements of a business date, import of PLU and discount files, pre-items
-- matrix: the request id names the performer (impexp/actions.properties)
insert into formular_commonpt (id, seq, req_par, input_type, input_value, input_values, show) values
	(':ArtsoftExport:GCTExport:GuaritaExport:', 1, 'mybdate', 'SELECT', null, 'select bdate, bdate from businessdate order by 1 desc', ''),
	(':ArtsoftExport:GCTExport:GuaritaExport:', 2, 'ImportExport', 'submit', 'ImportExport.html', null, ''),
	(':GCTImport:', 1, 'Files', 'SELECT', null, 'select 1, ''i18n:PLU'' union select 2, ''i18n:Discounts'' order by 1', ''),
	(':GCTImport:', 2, 'ImportExport', 'submit', 'ImportExport.html', null, '');

-- the reports of the business dates: documents per date (reportsByDates), items sold over all dates
-- (TablesWithBusinessDates), and the scale items file (exportScaleMerchandise)
insert into configtpl (subapp, configkey, configvalue) values ('commonpt', 'TablesWithBusinessDates', 'invoicesitems');
insert into menu_commonpt (id, seq, href, label, query, common_format, handlers) values
	('CdocumentsByDates', 16, 'CdocumentsByDates.html', 'i18n:Documents per business date',
		'select date, doctype, count(*) as documents from (select termnmbr, transnmbr, doctype from invoices#allbd#) q where #filter# true group by date, doctype order by date, doctype',
		'0 group;0;0 sum', 'com.+.ReportTool:reportsByDates'),
	('CitemsSold', 17, 'CitemsSold.html', 'i18n:Items sold', 'select bdate, plunmbr, pludesc, sum(qty) as qty, sum(amtsold - sumamtdisc) as amount from invoicesitems'
		|| ' where #filter# doctype < 3 group by bdate, plunmbr, pludesc order by bdate, plunmbr', '0 group;0;0;0 sum;1 sum', 'com.+.ReportTool:doTablesBusinessDatesResolution_'),
	('CscaleItems', 18, 'CscaleItems.html', 'i18n:Scale items', 'select plunmbr, pludesc, price1 from plu order by plunmbr', '0;0;1', 'com.+.ReportTool:exportScaleMerchandise');

insert into menu_commonpt (id, seq, label, href) values
	('InvoiceParam', 4, 'i18n:Invoice layout', 'formular.html?id=InvoiceParam'),
	('DiscWiz', 5, 'i18n:Discount wizard', 'formular.html?id=DiscWiz'),
	('client_activation', 6, 'i18n:Client activation', 'formular.html?id=client_activation'),
	('basic_client_configuration', 7, 'i18n:Basic database configuration', 'formular.html?id=basic_client_configuration'),
	('basic_pos_configuration', 8, 'i18n:POS configuration', 'formular.html?id=basic_pos_configuration'),
	('ArtsoftExport', 9, 'i18n:Artsoft export', 'formular.html?id=ArtsoftExport'),
	('GCTExport', 10, 'i18n:GCT export', 'formular.html?id=GCTExport'),
	('GuaritaExport', 11, 'i18n:Guarita export', 'formular.html?id=GuaritaExport'),
	('ArtsoftImport', 12, 'i18n:Artsoft import', 'ImportExport.html?id=ArtsoftImport'),
	('GCTImport', 13, 'i18n:GCT import', 'formular.html?id=GCTImport'),
	('GuaritaImport', 14, 'i18n:Guarita import', 'ImportExport.html?id=GuaritaImport&Files=1001'),
	('PreItemsExport', 15, 'i18n:Pre-items matrix', 'ImportExport.html?id=PreItemsExport');

-- the tables of bdate 0, which the reports over the business dates (ReportTool) read while no business date is live
select create_commonpt_tables(0);

-- the numbers typed in the invoice and SAF-T forms: a value that is none comes back as the field's error
insert into datatypes_commonpt (colnames, datatype) values (':mybdate:mytransnmbr:mycustnmbr:mycustfiscalnmbr:saft_tax_level:', 'integer');
