with big as (select cust_id, amount from orders where ds = '${ds}' and amount > 100)
select cust_id, amount, row_number() over (partition by cust_id order by amount desc) as rn
from big
where cust_id in (select id from customers where city = 'Hangzhou');
