/*
 * Holds the values of one download task, while Columns lists the column names of the downloading
 * table that XYDBHelper builds from them.
 */
package com.privarex.xiaoy.db;

public class TaskDBInfo {

	/**
	 * XYDBHelper creates no column for VISIBLE, FILE_SIZE, GAME_NAME, GAME_ICON, GAME_ID, KEY
	 * or UPGRADE_STATUS.
	 */
	public interface Columns {
		/**
		 * Created as the integer autoincrement primary key.
		 */
		public static final String _ID = "_ID";

		/**
		 * Stored as text, as are ICON_URL, ETAG and PATH.
		 */
		public static final String URL = "URL";

		public static final String RESOURCE_TYPE_ID = "RESOURCE_TYPE_ID";

		public static final String PACKAGE_ID = "PACKAGE_ID";

		/**
		 * RESOURCE_COUNT, RESOURCE_ID, RESOURCE_TYPE_ID and PACKAGE_ID are integer columns.
		 */
		public static final String RESOURCE_COUNT = "RESOURCE_COUNT";

		public static final String RESOURCE_ID = "RESOURCE_ID";

		/**
		 * LAST_MODIFICATION, CREATED_DATE, TOTAL_TIME and CURRENT_BYTES are declared with the type
		 * name Long.
		 */
		public static final String LAST_MODIFICATION = "LAST_MODIFICATION";

		public static final String CREATED_DATE = "CREATED_DATE";

		public static final String NAME = "NAME";

		public static final String PACKAGE_NAME = "PACKAGE_NAME";

		public static final String ICON_URL = "ICON_URL";

		/**
		 * Created as integer, while VERSION_NAME is varchar(100).
		 */
		public static final String VERSION_CODE = "VERSION_CODE";

		public static final String VERSION_NAME = "VERSION_NAME";

		/**
		 * Created as varchar(1).
		 */
		public static final String FIRST_SPELL = "FIRST_SPELL";

		/** Name of the visibility column. */
		public static final String VISIBLE = "VISIBLE";

		/** Name of the status column. */
		public static final String STATUS = "STATUS";

		/** Name of the control column. */
		public static final String CONTROL = "CONTROL";

		/**
		 * Created as varchar(500), like REMARK.
		 */
		public static final String ERROR_MSG = "ERROR_MSG";

		/** Name of the total bytes column. */
		public static final String TOTAL_BYTES = "TOTAL_BYTES";

		/** Name of the current bytes column. */
		public static final String CURRENT_BYTES = "CURRENT_BYTES";

		public static final String TOTAL_TIME = "TOTAL_TIME";

		public static final String PATH = "PATH";

		public static final String FILE_SIZE = "FILE_SIZE";

		public static final String GAME_NAME = "GAME_NAME";

		public static final String GAME_ICON = "GAME_ICON";

		public static final String GAME_ID = "GAME_ID";

		public static final String ETAG = "ETAG";

		/**
		 * MAX_RETRY_COUNT and RETRY_COUNT are both integer columns.
		 */
		public static final String MAX_RETRY_COUNT = "MAX_RETRY_COUNT";

		public static final String RETRY_COUNT = "RETRY_COUNT";

		public static final String REMARK = "REMARK";

		public static final String KEY = "KEY";

		/**
		 * Created as varchar(300), so its values get text affinity.
		 */
		public static final String IS_UPGRADE = "IS_UPGRADE";

		public static final String UPGRADE_STATUS = "UPGRADE_STATUS";

	}

	/**
	 * The fields only hold values; nothing in this class reads or writes the database.
	 */
	private String url;

	private Long resourceTypeId;

	private Long packageId;

	private String name;

	private Long resId;

	private String firstSpell;

	/** Time when this download is created */
	private String createdDate;

	/** The path to store file */
	private String path;

	private String remark;

	/**
	 * Has no matching column in the table that XYDBHelper creates.
	 */
	private long fileSize;

	/**
	 * The id arguments come as resource type, resource, then package, which is not field order; a
	 * caller that swaps them stores the ids under the wrong fields.
	 */
	public TaskDBInfo(String url, Long rtId, Long rId, Long pId, String name, long fileSize, String path, String createdDate, String firstSpell,
			String remark) {
		this.url = url;
		resourceTypeId = rtId;
		resId = rId;
		packageId = pId;
		this.name = name;
		this.fileSize = fileSize;
		this.createdDate = createdDate;
		this.path = path;
		this.firstSpell = firstSpell;
		this.remark = remark;

	}

	/**
	 * Every other object field stays null.
	 */
	public TaskDBInfo(String url, long fileSize) {
		this.url = url;
		this.fileSize = fileSize;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Long getResourceTypeId() {
		return resourceTypeId;
	}

	public void setResourceTypeId(Long resourceTypeId) {
		this.resourceTypeId = resourceTypeId;
	}

	public Long getPackageId() {
		return packageId;
	}

	public void setPackageId(Long packageId) {
		this.packageId = packageId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public String getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
	}

	public Long getResId() {
		return resId;
	}

	public void setResId(Long resId) {
		this.resId = resId;
	}

	public String getFirstSpell() {
		return firstSpell;
	}

	public void setFirstSpell(String firstSpell) {
		this.firstSpell = firstSpell;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

}
