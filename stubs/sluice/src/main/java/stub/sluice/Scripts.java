// Stand-in for the vendor's Sluice server (local tests only): builds the sync SQL scripts from the data set.
// Values go out plain; the program's Security.encryptForDatabase encrypts the quoted values of client, soglasheniya,
// pointdelivery, documents, price_grops, pricetype, groups, etimartclass, brands and contactfaces, so every quoted
// value in those statements is one the program decrypts when reading, and the others are written unquoted.
// Stored scaling as the program reads it back: price, quantities, balance, sum, skidka, discount x3; pricecl, pricemrc x4.4;
// nomrc_products.mrc as is.
package stub.sluice;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static stub.sluice.SluiceStub.*;

final class Scripts {
    static final String ZERO = "00000000-0000-0000-0000-000000000000";

    static String q(Object v) { return "'" + String.valueOf(v).replace("'", "\u2019") + "'"; }

    static String n(double v) { return String.valueOf(Math.round(v * 1000) / 1000.0); }

    static String catalog() {
        List<String> sql = new ArrayList<>();
        List<Map<String, Object>> products = list(catalog, "products");
        sql.add("DELETE FROM groups");
        for (Map<String, Object> g : list(catalog, "groups")) {
            String parent = str(g, "parent").isEmpty() ? ZERO : str(g, "parent");
            int[] c = new int[4]; // hit counters by kind: 1 hit, 2 new, 3 sale
            for (Map<String, Object> p : products)
                if (str(p, "group").equals(str(g, "id"))) c[(int) num(p, "hit")]++;
            sql.add("insert into groups(id,parent_id,name,hitsCount,actionsCount,newsCount) values(" + q(str(g, "id")) + ","
                    + q(parent) + "," + q(str(g, "name")) + "," + c[1] + "," + c[3] + "," + c[2] + ")");
        }
        sql.add("DELETE FROM etimartclass");
        for (Map<String, Object> c : list(catalog, "classes"))
            sql.add("insert into etimartclass(ARTCLASSID,ARTGROUPID,ARCLASSDESC) values(" + q(str(c, "id")) + ","
                    + q(str(c, "parent")) + "," + q(str(c, "name")) + ")");
        sql.add("DELETE FROM brands");
        for (Map<String, Object> b : list(catalog, "brands"))
            sql.add("insert into brands(id,name) values(" + (long) num(b, "id") + "," + q(str(b, "name")) + ")");
        sql.add("DELETE FROM products");
        sql.add("DELETE FROM fasovka");
        sql.add("DELETE FROM photoproduct");
        int packId = 0, photoId = 0;
        for (Map<String, Object> p : products) {
            Map<String, Object> st = map(p, "stock");
            sql.add("insert into products(id,code,article,name,description,features,manufacturer,kolvo_nal,kolvo_beznal,price,"
                    + "pricecl,pricemrc,group_id,price_groupe_id,transit,hit,sale,lowername,unit,pricedata,vendorstock,classid,brand) values("
                    + q(str(p, "id")) + "," + q(str(p, "code")) + "," + q(str(p, "article")) + "," + q(str(p, "name")) + ","
                    + q(str(p, "description")) + "," + q(str(p, "features")) + "," + q(str(p, "manufacturer")) + ","
                    + (long) (3 * num(st, "nal")) + "," + (long) (3 * num(st, "beznal")) + "," + n(3 * num(p, "price")) + ","
                    + n(4.4 * num(p, "price")) + "," + n(4.4 * num(p, "price")) + "," + q(str(p, "group")) + ","
                    + q(str(p, "priceGroup")) + "," + (long) (3 * transit(p)) + "," + (long) num(p, "hit") + ",0,"
                    + q(str(p, "name").toLowerCase()) + "," + q(str(p, "unit")) + "," + q(LocalDate.now()) + ","
                    + (long) (3 * num(st, "vendor")) + "," + q(str(p, "class")) + "," + (long) num(p, "brand") + ")");
            for (Map<String, Object> f : list(p, "packs"))
                sql.add("insert into fasovka(id,id_product,kol,kratno) values(" + (++packId) + "," + q(str(p, "id")) + ","
                        + (long) (3 * num(f, "kol")) + "," + (long) (3 * num(f, "kratno")) + ")");
            for (Object photo : (List<?>) p.get("photos"))
                sql.add("insert into photoproduct(id,id_product,photo) values(" + (++photoId) + "," + q(str(p, "id")) + "," + q(photo) + ")");
        }
        sql.add("DELETE FROM bindAnalog");
        for (Map<String, Object> a : list(catalog, "analogs"))
            for (Object p : (List<?>) list(a, "products"))
                sql.add("insert into bindAnalog(id_product,id_analog) values(" + q(p) + "," + q(str(a, "id")) + ")");
        return String.join("<br>\n", sql);
    }

    static double transit(Map<String, Object> p) {
        double t = 0;
        for (Map<String, Object> x : list(p, "transit")) t += num(x, "kol");
        return t;
    }

    /** Prices, stock and transit, then the user's clients with their agreements, delivery points, documents, contacts, discounts. */
    static String price(Map<String, Object> user) {
        List<String> sql = new ArrayList<>();
        int transitId = 0;
        sql.add("DELETE FROM transit");
        for (Map<String, Object> p : list(catalog, "products")) {
            Map<String, Object> st = map(p, "stock");
            sql.add("update products set price=" + n(3 * num(p, "price")) + ",kolvo_nal=" + (long) (3 * num(st, "nal"))
                    + ",kolvo_beznal=" + (long) (3 * num(st, "beznal")) + ",vendorstock=" + (long) (3 * num(st, "vendor"))
                    + ",transit=" + (long) (3 * transit(p)) + ",pricedata=" + q(LocalDate.now()) + " where id=" + q(str(p, "id")));
            for (Map<String, Object> t : list(p, "transit"))
                sql.add("insert into transit(id,id_product,kol,dat) values(" + (++transitId) + "," + q(str(p, "id")) + ","
                        + (long) (3 * num(t, "kol")) + "," + q(str(t, "dat")) + ")");
        }
        sql.add("DELETE FROM price_grops");
        for (Map<String, Object> g : list(catalog, "priceGroups"))
            sql.add("insert into price_grops(id,name) values(" + q(str(g, "id")) + "," + q(str(g, "name")) + ")");
        sql.add("DELETE FROM pricetype");
        for (Map<String, Object> t : list(catalog, "priceTypes"))
            sql.add("insert into pricetype(id,name) values(" + q(str(t, "id")) + "," + q(str(t, "name")) + ")");
        for (String table : new String[]{"client", "soglasheniya", "clientsogl", "pointdelivery", "documents", "contactfaces", "clientpgid",
                "clienttid", "tempskidka", "mpc", "mpcprice", "spec_price", "nomrc_products"})
            sql.add("DELETE FROM " + table);
        for (Map<String, Object> m : list(catalog, "mrcDiscounts")) // retail (MRC) discounts for every client
            sql.add("insert into mpc(cid,id_groups,discount) values(" + q(ZERO) + "," + q(str(m, "priceGroup")) + "," + n(3 * num(m, "percent")) + ")");
        for (Map<String, Object> f : list(catalog, "noMrc")) // products without MRC, at their own retail price
            sql.add("insert into nomrc_products(id_product,mrc) values(" + q(str(f, "product")) + "," + n(num(f, "mrc")) + ")");
        int groupDiscountId = 0;
        for (Map<String, Object> c : clientsOf(user)) {
            String id = str(c, "id");
            String tp = users.stream().filter(u -> str(u, "login").equals(str(c, "trader"))).map(u -> str(u, "uid"))
                    .filter(u -> u.matches("\\d+")).findFirst().orElse("NULL");
            sql.add("insert into client(id,tp_id,workname,urname,innkpp,address,region,tel,email,status,balance) values(" + q(id) + ","
                    + tp + "," + q(str(c, "workname")) + "," + q(str(c, "urname")) + "," + q(str(c, "innkpp")) + ","
                    + q(str(c, "address")) + "," + q(str(c, "region")) + "," + q(str(c, "tel")) + "," + q(str(c, "email")) + ","
                    + (long) num(c, "status") + "," + n(3 * num(c, "balance")) + ")");
            for (Map<String, Object> a : list(c, "agreements")) {
                sql.add("insert into soglasheniya(id,nal,nds,delay,guid,tguid,name) values(" + (long) num(a, "id") + ","
                        + q(str(a, "nal")) + "," + q(str(a, "nds")) + "," + q(str(a, "delay")) + "," + q(str(a, "guid")) + ","
                        + q(str(a, "tguid")) + "," + q(str(a, "name")) + ")");
                sql.add("insert into clientsogl(id_client,id_sogl) values(" + q(id) + "," + q(str(a, "guid")) + ")");
            }
            for (Map<String, Object> p : list(c, "points"))
                sql.add("insert into pointdelivery(id,id_client,name,adress,grafic,contactface_id) values(" + (long) num(p, "id") + ","
                        + q(id) + "," + q(str(p, "name")) + "," + q(str(p, "adress")) + "," + q(str(p, "grafic")) + ",'')");
            for (Map<String, Object> d : list(c, "documents"))
                sql.add("insert into documents(id,cid,oprt,sum,date) values(" + (long) num(d, "id") + "," + q(id) + ","
                        + q(str(d, "oprt")) + "," + n(3 * num(d, "sum")) + "," + q(str(d, "date")) + ")");
            int order = 0;
            for (Map<String, Object> f : list(c, "contacts"))
                sql.add("insert into contactfaces(client_id,post,fio,contact,birthday,ordering) values(" + q(id) + ","
                        + q(str(f, "post")) + "," + q(str(f, "fio")) + "," + q(str(f, "contact")) + "," + q(str(f, "birthday")) + ","
                        + (++order) + ")");
            for (Map<String, Object> s : list(c, "discounts"))
                sql.add("insert into clientpgid(id_client,pgid,skidka,pid) values(" + q(id) + "," + q(str(s, "priceGroup")) + ","
                        + n(3 * num(s, "percent")) + "," + q(ZERO) + ")");
            for (Map<String, Object> s : list(c, "productDiscounts"))
                sql.add("insert into clienttid(id_client,tid,skidka,pid) values(" + q(id) + "," + q(str(s, "product")) + ","
                        + n(3 * num(s, "percent")) + "," + q(ZERO) + ")");
            for (Map<String, Object> s : list(c, "groupDiscounts"))
                sql.add("insert into tempskidka(id,id_client,gid,skidka,pid) values(" + (++groupDiscountId) + "," + q(id) + ","
                        + q(str(s, "group")) + "," + n(3 * num(s, "percent")) + "," + q(ZERO) + ")");
            for (Map<String, Object> m : list(c, "mrcDiscounts"))
                sql.add("insert into mpc(cid,id_groups,discount) values(" + q(id) + "," + q(str(m, "priceGroup")) + "," + n(3 * num(m, "percent")) + ")");
        }
        return String.join("<br>\n", sql);
    }

    /** The trader's tasks with the products each asks to offer; the server's word on which results it holds;
     *  the comments it received on the trader's clients, as sent. */
    @SuppressWarnings("unchecked")
    static String tasks(Map<String, Object> user) {
        List<String> sql = new ArrayList<>();
        List<String> clientIds = clientsOf(user).stream().map(c -> str(c, "id")).collect(Collectors.toList());
        List<Map<String, Object>> mine = "trader_role".equals(str(user, "role")) ? list(tasks, "tasks").stream()
                .filter(t -> clientIds.contains(str(t, "client"))).collect(Collectors.toList()) : new ArrayList<>();
        List<String> ids = mine.stream().map(t -> String.valueOf((long) num(t, "id"))).collect(Collectors.toList());
        List<String> held = ids.stream().filter(results::containsKey).collect(Collectors.toList());
        sql.add("DELETE FROM mission where id not in (" + String.join(",", ids) + ")");
        for (Map<String, Object> t : mine) {
            long id = (long) num(t, "id");
            sql.add("insert or ignore into mission(id,idlist,idmiss,canceled,mission,result,status,cid) values(" + id + ","
                    + q(str(t, "list")) + "," + q(str(t, "mission")) + ",0," + q(str(t, "text")) + ",'',0," + q(str(t, "client")) + ")");
            sql.add("update mission set idlist=" + q(str(t, "list")) + ",idmiss=" + q(str(t, "mission")) + ",mission="
                    + q(str(t, "text")) + ",cid=" + q(str(t, "client")) + " where id=" + id);
        }
        sql.add("update mission set status=0 where id not in (" + String.join(",", held) + ")");
        sql.add("update mission set status=1 where id in (" + String.join(",", held) + ")");
        for (String id : held)
            sql.add("update mission set result=" + q(str(results.get(id), "result"))
                    + ",canceled=" + (long) num(results.get(id), "canceled") + " where id=" + id);
        sql.add("DELETE FROM hold_offer");
        for (Map<String, Object> t : mine)
            for (Object p : (List<?>) list(t, "offer"))
                sql.add("insert into hold_offer(cid,tid) values(" + q(str(t, "client")) + "," + q(p) + ")");
        sql.add("DELETE FROM comments where send=1");
        for (Object o : comments) {
            Map<String, Object> c = (Map<String, Object>) o;
            if (clientIds.contains(str(c, "cid")))
                sql.add("insert into comments(cid,tid,auth,text,price,dat,send) values(" + q(str(c, "cid")) + "," + q(str(c, "tid")) + ","
                        + q(str(c, "auth")) + "," + q(str(c, "text")) + "," + n(num(c, "price")) + "," + q(str(c, "dat")) + ",1)");
        }
        return String.join("<br>\n", sql);
    }

    /** Shipment of the orders this user sent: what is in stock ships now, the rest is ordered from the maker. */
    static String ship(Map<String, Object> user) {
        List<String> sql = new ArrayList<>();
        List<Map<String, Object>> mine = orders.stream().filter(o -> str(o, "login").equals(str(user, "login")))
                .collect(Collectors.toList());
        sql.add("DELETE FROM statusOfShipment where guid in (" + mine.stream().map(o -> q(str(o, "guid")))
                .collect(Collectors.joining(",")) + ")");
        for (Map<String, Object> o : mine) {
            for (Map<String, Object> g : list(o, "goods")) {
                Map<String, Object> p = product(str(g, "guid"));
                Map<String, Object> st = p == null ? null : map(p, "stock");
                long qty = (long) num(g, "qty");
                long access = Math.min(qty, st == null ? 0 : (long) (num(st, "nal") + num(st, "beznal")));
                String date = qty > access && p != null && !list(p, "transit").isEmpty() ? str(list(p, "transit").get(0), "dat") : "";
                sql.add("insert into statusOfShipment(guid,product_id,accessCount,accessPrice,shipped,ships,orderManuf,dateManuf) values("
                        + q(str(o, "guid")) + "," + q(str(g, "guid")) + "," + access + "," + n(num(g, "price")) + "," + access
                        + ",0," + (qty - access) + "," + q(date) + ")");
            }
        }
        return String.join("<br>\n", sql);
    }
}
