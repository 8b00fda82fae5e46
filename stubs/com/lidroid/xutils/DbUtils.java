// Stand-in for com.lidroid.xutils.DbUtils (xUtils 2, not served by Maven Central). The project only
// declares fields of this type and never calls them, so it has no members.
package com.lidroid.xutils;

public class DbUtils {
}
