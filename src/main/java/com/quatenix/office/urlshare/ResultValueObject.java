package com.quatenix.office.urlshare;

import com.google.gson.annotations.SerializedName;

public class ResultValueObject {
    @SerializedName(value="shortUrl", alternate={"short_url"})
    public String shortUrl; // 단축 url

    @SerializedName(value="nickName", alternate={"nickname"})
    public String nickName; // 닉네임

    @SerializedName(value="expireDate", alternate={"expiredate"})
    public String expireDate; // URL 공유 만료 날짜

    @SerializedName(value="expireDaysAgo", alternate={"expiredaysago"})
    public String expireDaysAgo; // URL 공유 잔여 시간

    @SerializedName(value="accessCount", alternate={"accesscount"})
    public int accessCount; // URL 접근 횟수
}
