package com.quaneria.externals.hibernate;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

/** Test entity whose identifier is named "id", with a many-to-one to a parent and one to another child. */
@Entity
public class Child {
    @Id
    public Long id;
    public String name;
    /**
     * Foreign key columns default to the field name plus the target's identifier: parent_parentNo
     * and other_id, as HibernateTest expects.
     */
    @ManyToOne
    public Parent parent;
    @ManyToOne
    public Child other;

    public Child() {
    }

    public Child(Long id, String name, Parent parent, Child other) {
        this.id = id;
        this.name = name;
        this.parent = parent;
        this.other = other;
    }
}
