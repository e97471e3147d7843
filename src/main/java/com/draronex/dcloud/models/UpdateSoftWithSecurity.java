package com.draronex.dcloud.models;

import java.io.Serializable;

/**
 * One component the upgrade check offers.
 */
public class UpdateSoftWithSecurity implements Serializable {
}
