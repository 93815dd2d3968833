// Stands in for the native cloud library's account record: the cloud account's id, mail, names
// and password. Its state is kept in Java; the handle is a number from cloudJNI.
package com.brividex.cloud;

public class CJAccount {
	private final long swigCPtr = cloudJNI.newHandle();
	long id;
	String email = "";
	String firstName = "";
	String lastName = "";
	String password = "";

	public static long getCPtr(CJAccount obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	public long getId() {
		return id;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
