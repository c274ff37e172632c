/*
 * Holds one cart line as stored in Firebase: the product key, the ordered quantity and a status,
 * plus product details used for display. The getters are the only access, and the no-argument
 * constructor is the form Firebase needs to create instances when reading data.
 */
package com.lanmebex.motoroil;

public class Cart {

    private String productID;
    private int quantity;
    private String status;

    private String name, specification, liter, group;
    private int packPerCarton;

    private String proSpe;

    public Cart() {

    }

    public Cart(String productID, int quantity, String status, String name, String specification, String liter, String
            group, int packPerCarton, String proSpe) {
        this.productID = productID;
        this.quantity = quantity;
        this.status = status;
        this.name = name;
        this.specification = specification;
        this.liter = liter;
        this.group = group;
        this.packPerCarton = packPerCarton;
        this.proSpe = proSpe;
    }

    /**
     * This shorter form leaves the product details null and packPerCarton at zero.
     */
    public Cart(String productID, int quantity, String status) {
        this.productID = productID;
        this.quantity = quantity;
        this.status = status;
    }

    public String getProductID() {
        return productID;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getStatus() {
        return status;
    }

    public String getName() {
        return name;
    }

    public String getSpecification() {
        return specification;
    }

    public String getLiter() {
        return liter;
    }

    public String getGroup() {
        return group;
    }

    public int getPackPerCarton() {
        return packPerCarton;
    }

    public String getProSpe() {
        return proSpe;
    }
}
