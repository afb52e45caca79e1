/*
 * Read-only item data with id, name, point price and stock; the ints read 0 and name reads null
 * until filled.
 */
package com.lanlatra.video.modules.common.bean;

/**
 * 积分商城的商品：所需积分与剩余库存。
 */
public class ScoreMallBean {
    private int id;
    private String name;
    private int score;
    private int stock;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getScore() {
        return score;
    }

    public int getStock() {
        return stock;
    }
}
