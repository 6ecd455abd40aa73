/*
 * Plain holder for one task category entry, with its title, picture and number all kept as
 * strings.
 */
package cn.mellerex.wepi.mclient.model.vo;

public class TaskCategoryItem {

    private static final String TAG = TaskCategoryItem.class.getSimpleName();

    public String title;
    public String pic;
    public String number;
}
