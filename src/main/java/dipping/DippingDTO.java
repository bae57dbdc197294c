package dipping;

import httpUtil.RequestDTO;

/**
 * The request settings of a number dipping service; DippingUtil fills it like any RequestDTO.
 */
public class DippingDTO extends RequestDTO {
}
