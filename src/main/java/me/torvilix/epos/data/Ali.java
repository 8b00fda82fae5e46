/*
 * ORMLite-mapped record of an amount, till identifier, body text and nullable id.
 */
package me.torvilix.epos.data;

import com.j256.ormlite.field.DatabaseField;

public class Ali {
    @DatabaseField
    public Double amt;
    @DatabaseField
    public String tillid;
    @DatabaseField
    public String body;
    @DatabaseField
    public Long id;
}
