package me.torvilix.epos.data;

/**
 * The XML reply read by Utils.getResponseFromXML (Jackson XML). No caller reads its fields.
 */
public class Response {
}
