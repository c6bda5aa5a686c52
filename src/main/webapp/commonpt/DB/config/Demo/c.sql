-- client Demo, basic configuration: the header of its invoices
insert into invoices_config (param, seq, description) values ('invsrvln', 1, 'Demo, Lda.'), ('invsrvln', 2, 'NIF 999999990')
	on conflict (param, seq) do update set description = excluded.description;
