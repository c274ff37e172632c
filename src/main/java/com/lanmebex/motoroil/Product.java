/*
 * Holds one catalogue product as stored under "product". pid names the storage folder the product
 * image is read from, and unit is printed after the pack count.
 */
package com.lanmebex.motoroil;

public class Product {
    private String name;
    private String specification;
    private String liter;
    private String group;
    /**
     * The only numeric field; every other value is kept as text.
     */
    private int packPerCarton;
    private String proSpe;
    private String pid;
    private String unit;

    public Product() {

    }

    /**
     * pid and unit are not parameters, so this constructor sets them to empty strings; they only
     * get real values when the object is filled from the database.
     */
    public Product(String name, String specification, String liter, String group, int packPerCarton, String proSpe) {
        this.name = name;
        this.specification = specification;
        this.liter = liter;
        this.group = group;
        this.packPerCarton = packPerCarton;
        this.proSpe = proSpe;
        this.pid = "";
        this.unit = "";
    }


    public String getName() {
        return name;
    }

    public String getLiter() {
        return liter;
    }

    public String getSpecification() {
        return specification;
    }

    public String getGroup() {
        return group;
    }

    public String getProSpe() {
        return proSpe;
    }

    public int getPackPerCarton() {
        return packPerCarton;
    }

    public String getPid() {
        return pid;
    }

    public String getUnit() {
        return unit;
    }

}
