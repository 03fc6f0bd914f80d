/*
 * Carries one received CoAP request as a mail: a sender address built from a field map, an
 * optional recipient, a subject number and the raw payload bytes. The attachment slot holds an
 * extra object, which getPayload returns. The content array is stored as given. CoapAddress bases
 * equality and hashing on its field map, so addresses with equal maps behave as the same key.
 */
package app.coap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.collect.ImmutableMap;
import com.xiaomi.mi_connect_service.transmitor.Mail;

import java.util.Arrays;

public final class CoapMail implements Mail<byte[]> {
	public final FieldSource from;
	public final FieldSource to;
	@NonNull
	public final byte[] content;
	public final int subject;
	/**
	 * Mutable and assigned after construction. It stays null until a caller sets it.
	 */
	public Object attachment;

	public CoapMail(CoapAddress from, CoapAddress to, int subject, @NonNull byte[] content) {
		this.from = from;
		this.to = to;
		this.subject = subject;
		this.content = content;
	}

	@Override
	public final FieldSource getFieldSource() {
		return from;
	}

	@Override
	public final Object getPayload() {
		return attachment;
	}

	@NonNull
	@Override
	public final byte[] getContent() {
		return content;
	}

	@Override
	public final String toString() {
		// The whole content array is printed, so large payloads give long strings.
		return "CoapMail{from=" + from + ", to=" + to + ", subject=" + subject + ", content=" + Arrays.toString(content) + ", attachment=" + attachment + "}";
	}

	public static final class CoapAddress implements FieldSource {
		/**
		 * Must be set before getField, hashCode or equals is called, since each of them
		 * dereferences it.
		 */
		public ImmutableMap fields;

		@Override // com.xiaomi.mi_connect_service.transmitor.Mail.FieldSource
		public final ImmutableMap getFields() {
			return fields;
		}

		@Override // com.xiaomi.mi_connect_service.transmitor.Mail.FieldSource
		public final Object getField(Object defaultValue, String key) {
			// A missing key returns defaultValue. An ImmutableMap cannot hold null values, so null
			// from get means the key is absent.
			Object value = fields.get(key);
			if (value == null) {
				return defaultValue;
			}
			return value;
		}

		@Override
		public final int hashCode() {
			return fields.hashCode();
		}

		@Override
		public final boolean equals(@Nullable Object other) {
			if (other == this) {
				return true;
			}
			if (other == null) {
				return false;
			}
			// The exact class check means another FieldSource type with the same fields is not
			// equal.
			if (CoapAddress.class != other.getClass()) {
				return false;
			}
			return fields.equals(((FieldSource) other).getFields());
		}

		@Override
		public final String toString() {
			return "CoapAddress{fields=" + fields + "}";
		}
	}
}
