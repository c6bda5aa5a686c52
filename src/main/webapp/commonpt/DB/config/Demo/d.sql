-- client Demo, discount tables: its promotion and group for the discount wizard
insert into disc_pro (promotion_id, description) values ('DEMO', 'Demo') on conflict do nothing;
insert into disc_gq (groupqualifier_id, description) values ('DEMO', 'Demo') on conflict do nothing;
