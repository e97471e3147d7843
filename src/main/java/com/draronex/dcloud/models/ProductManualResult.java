package com.draronex.dcloud.models;

import java.io.Serializable;

public class ProductManualResult implements Serializable {
}
