/*
 * Gives each of the twelve job values the integer getCode returns, 101 through 112 in declaration
 * order.
 */
package jp.co.alvelor.jugem.api.bean;

public enum JobId {
	
	CompanyEmployee(101),
	SelfEmployed(102),
	Freelance(103),
	Professional(104),
	UniversityStudent(105),
	TechnicalCollegeStudent(106),
	HighSchoolStudent(107),
	JuniorHishSchoolStudent(108),
	Housewife(109),
	Freeter(110),
	Jobless(111),
	Other(112);
	
	private int jobIdCode = -1;
	
	private JobId(int code) {
		jobIdCode = code;
	}
	
	public int getCode() {
		return jobIdCode;
	}

}
