-- daily order statistics of the customers of one city
insert overwrite table order_stats partition (ds='${ds}')
select o.cust_id, sum(o.amount) as total, count(*) as cnt
from orders o join hz_customers c on o.cust_id = c.id
where o.ds = '${ds}'
group by o.cust_id;
