/*
 * Node of a product-group tree holding a name, an id and a parent id, plus lists of products and
 * child groups filled through addProduct and addTreeGroup. The getters return the live lists, so
 * changes made through them alter the node.
 */
package com.talvilia.excelExport.entry;

import com.talvilia.hibernate.entitys.Products;

import java.util.ArrayList;
import java.util.List;

public class TreeGroup {
    private String name;
    private String id;
    private String parent_id;
    /**
     * Both lists start empty and are never reassigned, so their getters never return null.
     */
    private List<Products> productsList = new ArrayList<>();
    private List<TreeGroup> childrenTreeGroups = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getParent_id() {
        return parent_id;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    public List<Products> getProductsList() {
        return productsList;
    }

    public void addProduct(Products product) {
        productsList.add(product);
    }

    public List<TreeGroup> getChildrenTreeGroups() {
        return childrenTreeGroups;
    }

    public void addTreeGroup(TreeGroup treeGroup) {
        childrenTreeGroups.add(treeGroup);
    }
}
