/*
 * Lombok generates accessors, equals and hashCode over all seven fields, toString, and both
 * constructors for this plain record of two codes with descriptions, two provider IDs and a delay.
 */
package util;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@ToString
@AllArgsConstructor
@NoArgsConstructor
public class XCodeTranslation {

    private String fromCode;
    private String fromCodeDesc;
    private String toCode;
    private String toCodeDesc;
    private long orgProviderID;
    private long terProviderID;
    private long timeDelay;
}
