/*
 * Describes one layer by an integer id, a title, and show and lock flags, and can be serialized or
 * cloned. Equality and hashing use all four fields, so instances that match in each of them are
 * interchangeable as hash keys. mergeLayerInfo copies another layer's visible state into this one
 * but keeps this layer's id.
 */
package com.vallezo.android.sdk.data.note;

import com.alibaba.fastjson2.annotation.JSONField;
import com.vallezo.android.sdk.utils.StringUtils;

import java.io.Serializable;
import java.util.Objects;

public class LayerInfo implements Serializable, Cloneable {
    private int id;
    private String title;
    private boolean show = true;   //default is show
    private boolean lock = false;  //default is unlocked

    @Override
    public boolean equals(Object o) {
        // Title equality is delegated to StringUtils.safelyEquals, while the other three fields
        // are compared directly.
        return o instanceof LayerInfo &&
                show == ((LayerInfo)o).show &&
                id == ((LayerInfo)o).id &&
                lock == ((LayerInfo)o).lock&&
                StringUtils.safelyEquals(title,((LayerInfo)o).title);
    }

    @Override
    public int hashCode() {
        // The same fields as equals, so equal layer infos share a hash.
        return Objects.hash(id, title, show, lock);
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isLock() {
        return lock;
    }

    public boolean isShow() {
        return show;
    }

    /**
     * Leaves id unchanged; a null argument throws NullPointerException when layer.show is read.
     */
    @JSONField(serialize = false)
    public void mergeLayerInfo(final LayerInfo layer) {
        setShow(layer.show);
        setLock(layer.lock);
        setTitle(layer.title);
    }

    /**
     * Returns this so calls chain, as in new LayerInfo().setId(2).setShow(false); setLock and
     * setTitle return void.
     */
    public LayerInfo setId(int id) {
        this.id = id;
        return this;
    }

    public void setLock(boolean lock) {
        this.lock = lock;
    }

    public LayerInfo setShow(boolean show) {
        this.show = show;
        return this;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public LayerInfo clone() throws CloneNotSupportedException {
        return ( LayerInfo ) super.clone();
    }
}
