/*
 * Downloads an Excel workbook over anonymous FTP, reads price rows from it through a JDBC Excel
 * driver, and writes them into WarehouseItem and ItemPrice entities through the entity delegator.
 * updateItemPriceFromExcel drives the flow: getFTPFile saves the file into the destination folder
 * and returns the local path, which becomes the JDBC URL. Each sheet row sets a standard cost on
 * one warehouse record and writes two price records for its item code, one from a markup rule and
 * one copied from the sheet's price column.
 */
package com.fenvovex.util;

import com.fenvovex.rules.ItemPriceValue;
import com.fenvovex.rules.WarehouseItemValue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.SocketException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;

public class ExcelItemPrice {

    public static void updateItemPriceFromExcel(GenericDelegator delegator, String excelURL, String destination) {
        // SQL, driver-loading and entity errors are only logged, so the method returns normally on
        // them; the IllegalStateException from a refused FTP connection is not caught and
        // propagates out.
        try {
            //Downloaded file from FTP server
            String[] parser = excelURL.split("//");
            String[] url = parser[1].split("/");
            String localFilePath = getFTPFile(url[0], url[1] + "/" + url[2] + "/", url[3], destination);
            DatabaseUtil databaseUtil = DatabaseUtil.getDatabaseUtil(delegator);
            //Get connection to the Excel file
            Class.forName("com.hxtt.sql.excel.ExcelDriver");
            Connection conn = DriverManager.getConnection("jdbc:excel:///" + localFilePath);
//Test4 is table in excel file
            String sql = "SELECT products_item_number, products_map_price, products_wholesale_price, products_price FROM Test4";
            Statement stmt = conn.createStatement();
            ResultSet rs = stmt.executeQuery(sql);
            String itemCode = null;
            Double product_map_price = null, product_wholesale_price = null, product_price = null;
            String markUpFlag = null;
            Double unitPrice = null;
            // One map serves every lookup and insert, so each block clears it first to keep the
            // previous entity's keys out of the query.
            Map params = new HashMap();
            WarehouseItemValue warehouseItem = null;
            ItemPriceValue itemPrice = null, retailItemPrice = null;

            while (rs.next()) {
                itemCode = rs.getString("products_item_number");
                // getDouble returns 0 for a null cell, so a missing MAP price reads as zero and is
                // skipped by the MAP check below.
                product_map_price = rs.getDouble("products_map_price");
                product_wholesale_price = rs.getDouble("products_wholesale_price");
                product_price = rs.getDouble("products_price");

                params.clear();
                params.put("itemCode", itemCode);
                params.put("warehouseCode", "BS");
                // The lookup uses only item code and warehouse, before standardCost is added; the
                // map feeds makeValue only when no record exists.
                warehouseItem = (WarehouseItemValue) databaseUtil.getJustOneNullIfAbsent("WarehouseItem", params);

                params.put("standardCost", product_wholesale_price);
                if (warehouseItem == null) {
                    warehouseItem = (WarehouseItemValue) delegator.makeValue("WarehouseItem", params);
                }
                //Update data to WarehouseItem entity
                delegator.createOrStore(warehouseItem);


                params.clear();
                params.put("itemCode", itemCode);
                params.put("priceClassCode", "0001");
                itemPrice = (ItemPriceValue) databaseUtil.getJustOneNullIfAbsent("ItemPrice", params);

                // Markup is 35% of wholesale cost with a floor of 5: wholesale 20 gives 7 > 5, so
                // 27 with flag M; wholesale 10 gives 3.5, so 10 + 5 = 15 with no flag.
                if (0.35 * product_wholesale_price > 5d) {
                    unitPrice = product_wholesale_price + 0.35 * product_wholesale_price;
                    markUpFlag = "M";
                } else {
                    unitPrice = product_wholesale_price + 5d;
                    markUpFlag = null;
                }
                // A nonzero MAP price above the computed price wins and clears the flag: wholesale
                // 20 and MAP 30 yield a fixed 30.
                if (product_map_price.doubleValue() != 0d && product_map_price > unitPrice) {
                    unitPrice = product_map_price;
                    markUpFlag = null;
                }
                if (markUpFlag == null) {
                    params.put("unitPrice", unitPrice);
                    params.put("pricingUomCode", "EA");
                    params.put("commission", 0);
                    params.put("discount", 0);
                    params.put("costPlusFlag", "N");
                    params.put("dynamicStatic", "");
                    params.put("markupFlag", "");
                } else {
                    params.put("unitPrice", 0);
                    params.put("pricingUomCode", "EA");
                    params.put("commission", 0);
                    params.put("discount", 35);
                    params.put("costPlusFlag", "S");
                    params.put("dynamicStatic", "D");
                    params.put("markupFlag", "M");
                }
                if (itemPrice == null) {
                    itemPrice = (ItemPriceValue) delegator.makeValue("ItemPrice", params);
                }
                //Update data to ItemPrice entity
                delegator.createOrStore(itemPrice);

                // The RTL price record copies products_price unchanged.
                params.clear();
                params.put("itemCode", itemCode);
                params.put("priceClassCode", "RTL");
                retailItemPrice = (ItemPriceValue) databaseUtil.getJustOneNullIfAbsent("ItemPrice", params);
                params.put("unitPrice", product_price);
                params.put("pricingUomCode", "EA");
                params.put("commission", 0);
                params.put("discount", 0);
                params.put("costPlusFlag", "N");
                params.put("dynamicStatic", "");
                params.put("markupFlag", "");
                if (retailItemPrice == null) {
                    retailItemPrice = (ItemPriceValue) delegator.makeValue("ItemPrice", params);
                }
                //Update data to ItemPrice entity
                delegator.createOrStore(retailItemPrice);
            }
            rs.close();
            stmt.execute("drop table " + "temp_excel");
            stmt.close();
            conn.close();
        } catch (SQLException ex) {
            Logger.getLogger(ExcelItemPrice.class.getName()).log(Level.SEVERE, null, ex);
        } catch (ClassNotFoundException ex) {
            Logger.getLogger(ExcelItemPrice.class.getName()).log(Level.SEVERE, null, ex);
        } catch (GenericEntityException ex) {
            Logger.getLogger(ExcelItemPrice.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Logs in anonymously and copies folder + fileName in binary to destinationFolder/fileName.
     * The reply code checked is the one from login. I/O errors are logged and the path is still
     * returned, null only if the failure came before it was built.
     */
    public static String getFTPFile(String server, String folder, String fileName, String destinationFolder) {
        String localPath = null;
        try {
            FTPClient ftp = new FTPClient();
            ftp.connect(server);
            ftp.login("anonymous", null);

            ftp.enterLocalPassiveMode();
           int reply = ftp.getReplyCode();
           if (!FTPReply.isPositiveCompletion(reply)) {
          ftp.disconnect();
          System.err.println("FTP server refused connection.");
           throw new IllegalStateException("FTP server refused connection.");
            }
           System.out.println("Connected to " + server +
          ".");
           System.out.println(ftp.getReplyString());
           System.out.println(ftp.isConnected());
           System.out.println(ftp.getSystemName());

            // Binary mode keeps the workbook bytes unaltered; ASCII mode could rewrite line
            // endings.
            ftp.setFileType(ftp.BINARY_FILE_TYPE);
            localPath = destinationFolder + "/" + fileName;
            java.io.File file = new File(localPath);

            java.io.FileOutputStream fos = new java.io.FileOutputStream(file);

            ftp.retrieveFile(folder + fileName, fos);
            fos.close();
            ftp.disconnect();


        } catch (SocketException ex) {
            Logger.getLogger(ExcelItemPrice.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(ExcelItemPrice.class.getName()).log(Level.SEVERE, null, ex);
        }
        return localPath;
    }
}
