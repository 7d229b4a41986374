/*
 * Single callback receiving the GetBabyListResponseBean built from a baby-list response.
 */
package com.solvarix.model;

public interface GetBabyListInterface {

    void onTaskDone_GetBabyList(GetBabyListResponseBean getBabyListResponseBean);

}
