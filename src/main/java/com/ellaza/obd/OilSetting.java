package com.ellaza.obd;

/**
 * Four int parameters sit among the constructor's seven. A swapped areaId, typeId or price
 * compiles silently, so keep callers in this exact order.
 */
public final class OilSetting {
	public int     areaId;  ///< area ID
	public String  areaName; ///< area name
	public int     typeId;  ///< ID for oil type
	public String  typeName; ///< name for oil type
	/**
	 * Prices are whole cents, so 6.89 is held as 689.
	 */
	public int     priceInCent; ///< the oil price in cents
	public boolean useCustomPrice; ///< switch for using custom price
	public int     customPriceInCent; ///< the custom oil price in cents

	public OilSetting(int areaId, String areaName, int typeId, String typeName, int priceInCent,
			boolean useCustomPrice, int customPriceInCent) {
		this.areaId            = areaId;
		this.areaName          = areaName;
		this.typeId            = typeId;
		this.typeName          = typeName;
		this.priceInCent       = priceInCent;
		this.useCustomPrice    = useCustomPrice;
		this.customPriceInCent = customPriceInCent;
	}

	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append("OilSetting [areaId=");
		builder.append(areaId);
		builder.append(", areaName=");
		builder.append(areaName);
		builder.append(", typeId=");
		builder.append(typeId);
		builder.append(", typeName=");
		builder.append(typeName);
		builder.append(", priceInCent=");
		builder.append(priceInCent);
		builder.append(", useCustomPrice=");
		builder.append(useCustomPrice);
		builder.append(", customPriceInCent=");
		builder.append(customPriceInCent);
		builder.append("]");
		return builder.toString();
	}
}
