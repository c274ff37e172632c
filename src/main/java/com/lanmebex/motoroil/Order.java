package com.lanmebex.motoroil;

/**
 * Firebase model for one order under "cart/<uid>" and "cart-history/<uid>"; the empty constructor
 * and the getters let the database map nodes to objects and back.
 */
public class Order {

    private String number;
    private String date;
    private String status;

    public Order() {

    }

    public Order(String number, String date, String status) {
        this.number = number;
        this.date = date;
        this.status = status;
    }

    public String getNumber() {
        return number;
    }

    public String getDate() {
        return date;
    }

    public String getStatus() {
        return status;
    }
}
