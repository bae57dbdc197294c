/*
 * Holds two groups of parsing settings, one for submit responses and one for delivery responses,
 * as nested value types inside an outer container. Each nested type keeps strings for the format,
 * status, success status, message id and two separators, plus an array of failed status values.
 * Deliver adds a second array of success values and a parameter name. Instances are filled through
 * setters and compared by value: the outer equals and hashCode call those of both nested parts, so
 * two containers match only when every nested field matches.
 */
package httpUtil;

import lombok.Data;

@Data
public class ResponseFormat {

	@Data
	public static class Submit{
		private String format;
		private String status;
		/**
		 * Several failure values can be held; the setter stores the caller's array and the getter
		 * hands back that same reference, so changes made to it after setting show up here.
		 */
		private String [] failedStatus;
		private String successStatus;
		private String deliveryStatus;
		private String messageId;
		private String fieldSeparator;
		private String pairSeparator;

		@Override
		public String toString() {
			// Only format, status, successStatus and messageId are printed; the array,
			// deliveryStatus and both separators are left out, so two instances that print alike
			// can still be unequal.
			return "Submit [format=" + format + ", status=" + status + ", successStatus=" + successStatus
					+ ", messageId=" + messageId + "]";
		}

		public String getFormat() {
			return format;
		}

		public String getStatus() {
			return status;
		}

		public String[] getFailedStatus() {
			return failedStatus;
		}

		public String getSuccessStatus() {
			return successStatus;
		}

		public String getDeliveryStatus() {
			return deliveryStatus;
		}

		public String getMessageId() {
			return messageId;
		}

		public String getFieldSeparator() {
			return fieldSeparator;
		}

		public String getPairSeparator() {
			return pairSeparator;
		}

		public void setFormat(String format) {
			this.format = format;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public void setFailedStatus(String[] failedStatus) {
			this.failedStatus = failedStatus;
		}

		public void setSuccessStatus(String successStatus) {
			this.successStatus = successStatus;
		}

		public void setDeliveryStatus(String deliveryStatus) {
			this.deliveryStatus = deliveryStatus;
		}

		public void setMessageId(String messageId) {
			this.messageId = messageId;
		}

		public void setFieldSeparator(String fieldSeparator) {
			this.fieldSeparator = fieldSeparator;
		}

		public void setPairSeparator(String pairSeparator) {
			this.pairSeparator = pairSeparator;
		}

		@Override
		public boolean equals(final Object o) {
			// The same reference returns true at once, before any field is read.
			if (o == this)
				return true;
			if (!(o instanceof Submit))
				return false;
			final Submit other = (Submit) o;
			// The other object's canEqual is also asked, so a subclass that overrides canEqual to
			// refuse plain Submit instances keeps equality symmetric in both directions.
			if (!other.canEqual(this))
				return false;
			final Object this$format = this.getFormat();
			final Object other$format = other.getFormat();
			// Each string field is compared null-safely: both null counts as a match, while
			// exactly one null counts as a mismatch.
			if (this$format == null ? other$format != null : !this$format.equals(other$format))
				return false;
			final Object this$status = this.getStatus();
			final Object other$status = other.getStatus();
			if (this$status == null ? other$status != null : !this$status.equals(other$status))
				return false;
			// deepEquals compares the arrays element by element rather than by reference; two null
			// arrays are equal, but a null array and an empty one are not.
			if (!java.util.Arrays.deepEquals(this.getFailedStatus(), other.getFailedStatus()))
				return false;
			final Object this$successStatus = this.getSuccessStatus();
			final Object other$successStatus = other.getSuccessStatus();
			if (this$successStatus == null ? other$successStatus != null
					: !this$successStatus.equals(other$successStatus))
				return false;
			final Object this$deliveryStatus = this.getDeliveryStatus();
			final Object other$deliveryStatus = other.getDeliveryStatus();
			if (this$deliveryStatus == null ? other$deliveryStatus != null
					: !this$deliveryStatus.equals(other$deliveryStatus))
				return false;
			final Object this$messageId = this.getMessageId();
			final Object other$messageId = other.getMessageId();
			if (this$messageId == null ? other$messageId != null : !this$messageId.equals(other$messageId))
				return false;
			final Object this$fieldSeparator = this.getFieldSeparator();
			final Object other$fieldSeparator = other.getFieldSeparator();
			if (this$fieldSeparator == null ? other$fieldSeparator != null
					: !this$fieldSeparator.equals(other$fieldSeparator))
				return false;
			final Object this$pairSeparator = this.getPairSeparator();
			final Object other$pairSeparator = other.getPairSeparator();
			if (this$pairSeparator == null ? other$pairSeparator != null
					: !this$pairSeparator.equals(other$pairSeparator))
				return false;
			return true;
		}

		protected boolean canEqual(final Object other) {
			return other instanceof Submit;
		}

		@Override
		public int hashCode() {
			// The hash starts at 1 and, for each field in turn, is multiplied by 59 before that
			// field's hash is added, with 43 used for a null field; int overflow simply wraps,
			// which is harmless for a hash.
			final int PRIME = 59;
			int result = 1;
			final Object $format = this.getFormat();
			result = result * PRIME + ($format == null ? 43 : $format.hashCode());
			final Object $status = this.getStatus();
			result = result * PRIME + ($status == null ? 43 : $status.hashCode());
			// deepHashCode gives 0 for a null array and otherwise hashes the contents, matching
			// the deepEquals test above so that equal instances always hash alike.
			result = result * PRIME + java.util.Arrays.deepHashCode(this.getFailedStatus());
			final Object $successStatus = this.getSuccessStatus();
			result = result * PRIME + ($successStatus == null ? 43 : $successStatus.hashCode());
			final Object $deliveryStatus = this.getDeliveryStatus();
			result = result * PRIME + ($deliveryStatus == null ? 43 : $deliveryStatus.hashCode());
			final Object $messageId = this.getMessageId();
			result = result * PRIME + ($messageId == null ? 43 : $messageId.hashCode());
			final Object $fieldSeparator = this.getFieldSeparator();
			result = result * PRIME + ($fieldSeparator == null ? 43 : $fieldSeparator.hashCode());
			final Object $pairSeparator = this.getPairSeparator();
			result = result * PRIME + ($pairSeparator == null ? 43 : $pairSeparator.hashCode());
			return result;
		}

	}

	@Data
	public static class Deliver{
		private String format;
		private String status;
		private String successStatus;
		/**
		 * Extra accepted success values beside successStatus; like failedStatus, the array is
		 * compared and hashed by its contents.
		 */
		private String[] additionalSuccessStatus;
		private String [] failedStatus;
		private String messageId;
		private String fieldSeparator;
		private String pairSeparator;
		
		/**
		 * parameterName takes part in equals and hashCode but is not printed by toString.
		 */
		private String parameterName;
		
		@Override
		public String toString() {
			// failedStatus goes through Arrays.toString so its elements appear rather than the
			// array's identity; additionalSuccessStatus, the separators and parameterName are not
			// printed.
			return "Deliver [format=" + format + ", status=" + status + ", successStatus=" + successStatus
					+ ", failedStatus=" + java.util.Arrays.toString(failedStatus) + ", messageId=" + messageId + "]";
		}
		public String getFormat() {
			return format;
		}
		public String getStatus() {
			return status;
		}
		public String getSuccessStatus() {
			return successStatus;
		}
		public String[] getAdditionalSuccessStatus() {
			return additionalSuccessStatus;
		}
		public String[] getFailedStatus() {
			return failedStatus;
		}
		public String getMessageId() {
			return messageId;
		}
		public String getFieldSeparator() {
			return fieldSeparator;
		}
		public String getPairSeparator() {
			return pairSeparator;
		}
		public String getParameterName() {
			return parameterName;
		}
		public void setFormat(String format) {
			this.format = format;
		}
		public void setStatus(String status) {
			this.status = status;
		}
		public void setSuccessStatus(String successStatus) {
			this.successStatus = successStatus;
		}
		public void setAdditionalSuccessStatus(String[] additionalSuccessStatus) {
			this.additionalSuccessStatus = additionalSuccessStatus;
		}
		public void setFailedStatus(String[] failedStatus) {
			this.failedStatus = failedStatus;
		}
		public void setMessageId(String messageId) {
			this.messageId = messageId;
		}
		public void setFieldSeparator(String fieldSeparator) {
			this.fieldSeparator = fieldSeparator;
		}
		public void setPairSeparator(String pairSeparator) {
			this.pairSeparator = pairSeparator;
		}
		public void setParameterName(String parameterName) {
			this.parameterName = parameterName;
		}
		@Override
		public boolean equals(final Object o) {
			if (o == this)
				return true;
			if (!(o instanceof Deliver))
				return false;
			final Deliver other = (Deliver) o;
			// As in Submit, checking canEqual in both directions keeps equality symmetric if a
			// subclass narrows what it accepts.
			if (!other.canEqual(this))
				return false;
			final Object this$format = this.getFormat();
			final Object other$format = other.getFormat();
			if (this$format == null ? other$format != null : !this$format.equals(other$format))
				return false;
			final Object this$status = this.getStatus();
			final Object other$status = other.getStatus();
			if (this$status == null ? other$status != null : !this$status.equals(other$status))
				return false;
			final Object this$successStatus = this.getSuccessStatus();
			final Object other$successStatus = other.getSuccessStatus();
			if (this$successStatus == null ? other$successStatus != null
					: !this$successStatus.equals(other$successStatus))
				return false;
			// Both arrays use deepEquals, so order matters: {"A","B"} and {"B","A"} are unequal.
			if (!java.util.Arrays.deepEquals(this.getAdditionalSuccessStatus(), other.getAdditionalSuccessStatus()))
				return false;
			if (!java.util.Arrays.deepEquals(this.getFailedStatus(), other.getFailedStatus()))
				return false;
			final Object this$messageId = this.getMessageId();
			final Object other$messageId = other.getMessageId();
			if (this$messageId == null ? other$messageId != null : !this$messageId.equals(other$messageId))
				return false;
			final Object this$fieldSeparator = this.getFieldSeparator();
			final Object other$fieldSeparator = other.getFieldSeparator();
			if (this$fieldSeparator == null ? other$fieldSeparator != null
					: !this$fieldSeparator.equals(other$fieldSeparator))
				return false;
			final Object this$pairSeparator = this.getPairSeparator();
			final Object other$pairSeparator = other.getPairSeparator();
			if (this$pairSeparator == null ? other$pairSeparator != null
					: !this$pairSeparator.equals(other$pairSeparator))
				return false;
			final Object this$parameterName = this.getParameterName();
			final Object other$parameterName = other.getParameterName();
			if (this$parameterName == null ? other$parameterName != null
					: !this$parameterName.equals(other$parameterName))
				return false;
			return true;
		}

		protected boolean canEqual(final Object other) {
			return other instanceof Deliver;
		}

		@Override
		public int hashCode() {
			// Same 59 and 43 scheme as Submit, over nine fields, with both arrays hashed by
			// content so the result agrees with equals.
			final int PRIME = 59;
			int result = 1;
			final Object $format = this.getFormat();
			result = result * PRIME + ($format == null ? 43 : $format.hashCode());
			final Object $status = this.getStatus();
			result = result * PRIME + ($status == null ? 43 : $status.hashCode());
			final Object $successStatus = this.getSuccessStatus();
			result = result * PRIME + ($successStatus == null ? 43 : $successStatus.hashCode());
			result = result * PRIME + java.util.Arrays.deepHashCode(this.getAdditionalSuccessStatus());
			result = result * PRIME + java.util.Arrays.deepHashCode(this.getFailedStatus());
			final Object $messageId = this.getMessageId();
			result = result * PRIME + ($messageId == null ? 43 : $messageId.hashCode());
			final Object $fieldSeparator = this.getFieldSeparator();
			result = result * PRIME + ($fieldSeparator == null ? 43 : $fieldSeparator.hashCode());
			final Object $pairSeparator = this.getPairSeparator();
			result = result * PRIME + ($pairSeparator == null ? 43 : $pairSeparator.hashCode());
			final Object $parameterName = this.getParameterName();
			result = result * PRIME + ($parameterName == null ? 43 : $parameterName.hashCode());
			return result;
		}
	}
	
	/**
	 * Either part may stay null; equals, hashCode and toString handle a null part without failing.
	 */
	private Submit submit;
	private Deliver deliver;
	@Override
	public String toString() {
		// The printed label is ResponseText, and each part is printed through its own toString, so
		// the text shows only what the nested toString methods include.
		return "ResponseText [submit=" + submit + ", deliver=" + deliver + "]";
	}
	public Submit getSubmit() {
		return submit;
	}
	public Deliver getDeliver() {
		return deliver;
	}
	public void setSubmit(Submit submit) {
		this.submit = submit;
	}
	public void setDeliver(Deliver deliver) {
		this.deliver = deliver;
	}
	@Override
	public boolean equals(final Object o) {
		if (o == this)
			return true;
		if (!(o instanceof ResponseFormat))
			return false;
		final ResponseFormat other = (ResponseFormat) o;
		if (!other.canEqual(this))
			return false;
		final Object this$submit = this.getSubmit();
		final Object other$submit = other.getSubmit();
		// A non-null submit is compared with the nested equals, so the match goes down to every
		// Submit field, arrays included; deliver is handled the same way below.
		if (this$submit == null ? other$submit != null : !this$submit.equals(other$submit))
			return false;
		final Object this$deliver = this.getDeliver();
		final Object other$deliver = other.getDeliver();
		if (this$deliver == null ? other$deliver != null : !this$deliver.equals(other$deliver))
			return false;
		return true;
	}
	protected boolean canEqual(final Object other) {
		return other instanceof ResponseFormat;
	}
	@Override
	public int hashCode() {
		// Worked example: with both parts null the result is 1*59+43=102 and then 102*59+43=6061,
		// so every empty container hashes to 6061.
		final int PRIME = 59;
		int result = 1;
		final Object $submit = this.getSubmit();
		result = result * PRIME + ($submit == null ? 43 : $submit.hashCode());
		final Object $deliver = this.getDeliver();
		result = result * PRIME + ($deliver == null ? 43 : $deliver.hashCode());
		return result;
	}
}
