/*
 * Holds the reply to a physical connection LOA query: a request id, success flag, HTTP status code
 * and message, plus one Data object with line, site, storage and contact fields and a nested list
 * of PMInfo records. Every level is a plain bean whose setters store values as given and whose
 * getters return them unchanged, with no validation, defaults or copying. getInstance passes this
 * object and a parsing context to the matching unmarshaller and returns what it produces.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import java.util.List;
import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcDescribePhysicalConnectionLOAResponseUnmarshaller;

public class InnerVpcDescribePhysicalConnectionLOAResponse extends AcsResponse {

	private String requestId;
	/**
	 * Boxed Boolean, so it can be null as well as true or false; if (getSuccess()) unboxes and
	 * throws NullPointerException when it was never set, while Boolean.TRUE.equals(getSuccess())
	 * treats null as false.
	 */
	private Boolean success;
	/**
	 * Stored as text, so comparing with a numeric code needs parsing, e.g. Integer.parseInt("200")
	 * == 200; a null or non-numeric value makes parseInt throw NumberFormatException.
	 */
	private String httpStatusCode;
	private String message;
	/**
	 * A single object, not a list, so at most one Data record travels with a response; it stays
	 * null when nothing was set.
	 */
	private Data data;


	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public Boolean getSuccess() {
		return success;
	}

	public void setSuccess(Boolean success) {
		this.success = success;
	}

	public String getHttpStatusCode() {
		return httpStatusCode;
	}

	public void setHttpStatusCode(String httpStatusCode) {
		this.httpStatusCode = httpStatusCode;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public static class Data {

		private String instanceId;
		private String companyName;
		private String companyLocalizedName;
		private String lineType;
		private String accessDeviceSN;
		private String lineCode;
		private String lineLabel;
		private String odfLocation;
		private String odfPort;
		private String onSiteOperator;
		private String onSiteContactInfo;
		private String constructionTime;
		/**
		 * loaPath, bucketName, loaEndPoint and loaUrl are held independently; nothing here builds
		 * one from the others, so each is only what was set.
		 */
		private String loaPath;
		private String status;
		private String bucketName;
		private String loaEndPoint;
		/**
		 * The accessors are getSI and setSI, so JavaBeans introspection derives the property name
		 * SI from them, which differs from the field name sI; the same holds for getPMInfoSet and
		 * the PM fields below.
		 */
		private String sI;
		private String loaUrl;
		/**
		 * Null until set and kept by reference; empty lists and duplicates are stored as given, so
		 * an empty list and null are different states for a caller checking size.
		 */
		private List<PMInfo> pMInfoSet;

		public String getInstanceId() {
			return this.instanceId;
		}

		public void setInstanceId(String instanceId) {
			this.instanceId = instanceId;
		}

		public String getCompanyName() {
			return this.companyName;
		}

		public void setCompanyName(String companyName) {
			this.companyName = companyName;
		}

		public String getCompanyLocalizedName() {
			return this.companyLocalizedName;
		}

		public void setCompanyLocalizedName(String companyLocalizedName) {
			this.companyLocalizedName = companyLocalizedName;
		}

		public String getLineType() {
			return this.lineType;
		}

		public void setLineType(String lineType) {
			this.lineType = lineType;
		}

		public String getAccessDeviceSN() {
			return this.accessDeviceSN;
		}

		public void setAccessDeviceSN(String accessDeviceSN) {
			this.accessDeviceSN = accessDeviceSN;
		}

		public String getLineCode() {
			return this.lineCode;
		}

		public void setLineCode(String lineCode) {
			this.lineCode = lineCode;
		}

		public String getLineLabel() {
			return this.lineLabel;
		}

		public void setLineLabel(String lineLabel) {
			this.lineLabel = lineLabel;
		}

		public String getOdfLocation() {
			return this.odfLocation;
		}

		public void setOdfLocation(String odfLocation) {
			this.odfLocation = odfLocation;
		}

		public String getOdfPort() {
			return this.odfPort;
		}

		public void setOdfPort(String odfPort) {
			this.odfPort = odfPort;
		}

		public String getOnSiteOperator() {
			return this.onSiteOperator;
		}

		public void setOnSiteOperator(String onSiteOperator) {
			this.onSiteOperator = onSiteOperator;
		}

		public String getOnSiteContactInfo() {
			return this.onSiteContactInfo;
		}

		public void setOnSiteContactInfo(String onSiteContactInfo) {
			this.onSiteContactInfo = onSiteContactInfo;
		}

		public String getConstructionTime() {
			return this.constructionTime;
		}

		public void setConstructionTime(String constructionTime) {
			this.constructionTime = constructionTime;
		}

		public String getLoaPath() {
			return this.loaPath;
		}

		public void setLoaPath(String loaPath) {
			this.loaPath = loaPath;
		}

		public String getStatus() {
			return this.status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public String getBucketName() {
			return this.bucketName;
		}

		public void setBucketName(String bucketName) {
			this.bucketName = bucketName;
		}

		public String getLoaEndPoint() {
			return this.loaEndPoint;
		}

		public void setLoaEndPoint(String loaEndPoint) {
			this.loaEndPoint = loaEndPoint;
		}

		public String getSI() {
			return this.sI;
		}

		public void setSI(String sI) {
			this.sI = sI;
		}

		public String getLoaUrl() {
			return this.loaUrl;
		}

		public void setLoaUrl(String loaUrl) {
			this.loaUrl = loaUrl;
		}

		public List<PMInfo> getPMInfoSet() {
			return this.pMInfoSet;
		}

		public void setPMInfoSet(List<PMInfo> pMInfoSet) {
			this.pMInfoSet = pMInfoSet;
		}

		/**
		 * No equals or hashCode override, so two entries with identical fields still compare
		 * unequal and a HashSet keeps both.
		 */
		public static class PMInfo {

			private String pMName;
			private String pMContactInfo;
			private String pMCertificateType;
			private String pMCertificateNo;
			private String pMGender;

			public String getPMName() {
				return this.pMName;
			}

			public void setPMName(String pMName) {
				this.pMName = pMName;
			}

			public String getPMContactInfo() {
				return this.pMContactInfo;
			}

			public void setPMContactInfo(String pMContactInfo) {
				this.pMContactInfo = pMContactInfo;
			}

			public String getPMCertificateType() {
				return this.pMCertificateType;
			}

			public void setPMCertificateType(String pMCertificateType) {
				this.pMCertificateType = pMCertificateType;
			}

			public String getPMCertificateNo() {
				return this.pMCertificateNo;
			}

			public void setPMCertificateNo(String pMCertificateNo) {
				this.pMCertificateNo = pMCertificateNo;
			}

			public String getPMGender() {
				return this.pMGender;
			}

			public void setPMGender(String pMGender) {
				this.pMGender = pMGender;
			}
		}
	}

	@Override
	public InnerVpcDescribePhysicalConnectionLOAResponse getInstance(UnmarshallerContext context) {
		return InnerVpcDescribePhysicalConnectionLOAResponseUnmarshaller.unmarshall(this, context);
	}

}
