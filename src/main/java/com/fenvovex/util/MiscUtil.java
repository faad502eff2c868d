package com.fenvovex.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MiscUtil {
    /**
     * Sorts a copy of the list; the input list is left unchanged. Each key is a field name,
     * optionally followed by a space and ASC or DESC, as in "price DESC". Returns null if either
     * argument is null.
     */
    public static List sortListOfMaps(List listOfMaps, List sortKeys){
        //return null if list is unsortable
        if(listOfMaps == null || sortKeys == null) return null;

        //make a copy of the original list
        List toSort = new ArrayList(listOfMaps);

        //get a list of sortField objects for comparing
        List sortFields = new ArrayList();
        String aSpace = " ";
        for(int i=0;i<sortKeys.size();i++)
        {
            String field = (String) sortKeys.get(i);
            field = field.trim();
            String dir = "ASC";
            //find out if the key values contain an ASC or DESC statement
            if (field.indexOf(aSpace) > 0)
            {
                int spaceIndex = field.lastIndexOf(aSpace);
                String rest = field.substring(spaceIndex);
                field = field.substring(0, spaceIndex);
                //if not then assume it is ASC
                //if it contains ASC make sure it is
                if (rest.contains("ASC") || rest.contains("asc"))
                {
                    dir = "ASC";
                    System.out.println("\n i= "+i+" field: "+field+" Will sort by "+dir+ " order...");
                }
                //if it contains DESC
                else  if (rest.contains("DESC")||rest.contains("desc"))
                {
                    dir = "DESC";
                    System.out.println("\n i= "+i+" field: "+field+" Will sort by "+dir+ " order...");
                }

            }
            // 1 means ascending and 0 means descending in the SortField constructor.
            short dir_sht = dir.equals("ASC") ? (short) 1:(short) 0;
            sortFields.add(new SortField(field, dir_sht));
            System.out.println("sortField is: "+field+" order is (0/1 - 0 is DESC): "+dir_sht);
        }

        //create the map comparator
        MapComparator comparator = new MapComparator();

        comparator.setFieldList(sortFields);

        Collections.sort(toSort, comparator);
        return toSort;
    }

}
