-- client Demo: its invoices are kept as PDF files
update configtpl set configvalue = '1' where subapp = 'commonpt' and configkey = 'save_invoices_to_file';
