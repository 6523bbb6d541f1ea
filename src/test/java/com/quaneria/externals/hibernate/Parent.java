package com.quaneria.externals.hibernate;

import javax.persistence.Entity;
import javax.persistence.Id;

/** Test entity whose identifier is not named "id". */
@Entity
public class Parent {
    /**
     * Named parentNo, not id, so Child's foreign key column becomes parent_parentNo.
     */
    @Id
    public Long parentNo;
    public String name;

    public Parent() {
    }

    public Parent(Long parentNo, String name) {
        this.parentNo = parentNo;
        this.name = name;
    }
}
