/*
 * Carries a private data path and a GUID in public fields set by the constructor; toString prints
 * both in quotes, so a null shows as 'null'.
 */
package com.ellaza.obd;

public final class InitSdkData     {
	@Override
	public String toString() {
		StringBuilder temp = new StringBuilder();
		temp.append("InitSdkData{mPrivateDataPath='");
		temp.append(mPrivateDataPath);
		temp.append('\'');
		temp.append(", GUID='");
		temp.append(GUID);
		temp.append('\'');
		temp.append('}');
		return temp.toString();
	}

    public String mPrivateDataPath = null;
    public String GUID = null;
    
    public InitSdkData(String privateDataPath, String guid) {
        this.mPrivateDataPath = privateDataPath ;
        this.GUID = guid ;
    }
}
