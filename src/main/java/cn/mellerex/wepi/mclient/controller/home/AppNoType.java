/*
 * String codes for home apps, keyed by constant name. Two codes differ from their names: mail189
 * maps to 189mail, which also differs from the mail189 code in AppListConfig, and yellowpage maps
 * to task.
 */
package cn.mellerex.wepi.mclient.controller.home;

public enum AppNoType {
	
	payment("payment"),
	announcement("announcement"),
	together("together"),
	mail189("189mail"),
	calendar("calendar"),
	yellowpage("task"),
	wepiteam("wepiteam"), 
	survey("survey"),
	freewifi("freewifi"),
	news("news"),
	weiluntan("weiluntan"),
	wepis("wepis"),
	weidian("weidian"),
	more("more"),
	entnews("entnews"),
	benevolence_track("benevolence_track"),
	benevolence("benevolence"),
	wagefunction("wagefunction"),
	schedulfunction("schedulfunction");
	
	private String value;

	private AppNoType(String value)
	{
		this.value = value;
	}

	public String getValue()
	{
		return value;
	}

	
}
