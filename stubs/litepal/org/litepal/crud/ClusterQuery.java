/*
 * Stands in for LitePal 1.x's org.litepal.crud.ClusterQuery (not served by Maven Central): the query that
 * DataSupport.where(...) / order(...) start, with order, limit, offset and find.
 */
package org.litepal.crud;

import java.util.List;

public class ClusterQuery {

    private String[] conditions;
    private String order;
    private int limit = -1;
    private int offset;

    ClusterQuery() {
    }

    public ClusterQuery where(String... conditions) {
        this.conditions = conditions;
        return this;
    }

    public ClusterQuery order(String column) {
        this.order = column;
        return this;
    }

    public ClusterQuery limit(int value) {
        this.limit = value;
        return this;
    }

    public ClusterQuery offset(int value) {
        this.offset = value;
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        synchronized (DataSupport.class) {
            String limitSql = limit < 0 && offset == 0 ? null : offset + "," + limit;
            return DataSupport.query(modelClass, DataSupport.clause(conditions), DataSupport.args(conditions),
                    order, limitSql);
        }
    }
}
