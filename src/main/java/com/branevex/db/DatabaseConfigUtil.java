/*
 * Run as a plain Java program, its main calls ORMLite's writeConfigFile to write table
 * configuration to ormlite_config.txt.
 */
package com.branevex.db;

import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;

import java.io.IOException;
import java.sql.SQLException;

public class DatabaseConfigUtil extends OrmLiteConfigUtil {
    public static void main(String[] args) throws IOException, SQLException {
            writeConfigFile("ormlite_config.txt");
    }
}
