/*
 * Read-only holder of the pendant list and the selected id; matching a pendant means comparing its
 * id with currentId, and Pendant is static, so it can be built without an outer instance.
 */
package com.lanlatra.video.modules.common.bean.pendant.bean;

import java.util.List;

/**
 * 挂件：可用的挂件与当前挂着的挂件 id（0 为没有）。
 */
public class PendantMainBean {
    private int currentId;
    private List<Pendant> list;

    public int getCurrentId() {
        return currentId;
    }

    public List<Pendant> getList() {
        return list;
    }

    public static class Pendant {
        private int id;
        private String name;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
